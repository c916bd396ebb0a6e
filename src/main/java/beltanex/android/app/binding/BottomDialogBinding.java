/*
 * Inflates the one-button bottom sheet layout and keeps its root and action button; getRoot hands
 * the root to whoever shows the sheet.
 */
package beltanex.android.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import beltanex.android.app.R;

/**
 * Binds bottom_dialog: the sheet with its one action button.
 */
public final class BottomDialogBinding implements ViewBinding {
    @NonNull
    private final View rootView;
    @NonNull
    public final Button actionButton;

    private BottomDialogBinding(@NonNull View rootView, @NonNull Button actionButton) {
        this.rootView = rootView;
        this.actionButton = actionButton;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static BottomDialogBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout is inflated with attach false and added by hand below, so parent supplies the
        // layout params while attaching stays optional. When attachToParent is true, parent must
        // be non-null or addView throws.
        View root = inflater.inflate(R.layout.bottom_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new BottomDialogBinding(root, root.findViewById(R.id.action_button));
    }
}
