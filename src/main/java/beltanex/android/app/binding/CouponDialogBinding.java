/*
 * Inflates the cart's coupon sheet and looks up its views by id once, in the constructor, so
 * callers read the title, code field, apply button and progress view as plain fields. Unlike the
 * other bindings it implements no ViewBinding interface, and getRoot returns the LinearLayout type
 * itself.
 */
package beltanex.android.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import beltanex.android.app.R;

/**
 * The cart's coupon sheet (coupon_dialog): title, code field, apply button and its progress.
 */
public final class CouponDialogBinding {
    private final LinearLayout rootView;
    public final TextView titleText;
    public final TextInputLayout couponInputLayout;
    public final EditText couponInput;
    public final TextView applyButton;
    public final View loadingProgress;

    /**
     * Each lookup searches only below this root, so the ids must belong to coupon_dialog; an id
     * that isn't found leaves its field null.
     */
    private CouponDialogBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.titleText = rootView.findViewById(R.id.title_text);
        this.couponInputLayout = rootView.findViewById(R.id.coupon_input_layout);
        this.couponInput = rootView.findViewById(R.id.coupon_input);
        this.applyButton = rootView.findViewById(R.id.apply_button);
        this.loadingProgress = rootView.findViewById(R.id.loading_progress);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static CouponDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.coupon_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The cast requires the top element of coupon_dialog to be a LinearLayout; any other root
        // type throws ClassCastException here.
        return new CouponDialogBinding((LinearLayout) root);
    }
}
