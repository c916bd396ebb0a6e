/*
 * Declares typed handles for the cart_local_delivery layout and a bindable CartLocalDeliveryModel.
 * The handles are the date and time edit texts, the text-input wrappers around them, and a dot
 * progress bar for the time field. A subclass supplies setModel and does the actual binding. The
 * static inflate methods build an instance from the layout resource without a parent, so the
 * caller must attach the returned root itself.
 */
package beltanex.android.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;

import beltanex.android.app.R;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;

public abstract class CartLocalDeliveryBinding extends ViewDataBinding {

    @NonNull
    public final EditText dateEditText;

    @NonNull
    public final TextInputLayout dateInputLayout;

    @NonNull
    public final TextInputLayout timeInputLayout;

    /**
     * Protected so the subclass's setModel can store the model it binds; it stays null until
     * setModel is called.
     */
    @Bindable
    protected CartLocalDeliveryModel model;

    @NonNull
    public final EditText timeEditText;

    @NonNull
    public final DotProgressBar timeProgressBar;

    /**
     * Every view field is final and assigned only here, so the subclass's super call decides which
     * view lands in which field.
     */
    protected CartLocalDeliveryBinding(Object _bindingComponent, View _root, int _localFieldCount
            , EditText dateEditText
            , TextInputLayout dateInputLayout
            , TextInputLayout timeInputLayout
            , EditText timeEditText
            , DotProgressBar timeProgressBar
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.dateEditText = dateEditText;
        this.dateInputLayout = dateInputLayout;
        this.timeInputLayout = timeInputLayout;
        this.timeEditText = timeEditText;
        this.timeProgressBar = timeProgressBar;
    }

    public abstract void setModel(@Nullable CartLocalDeliveryModel model);

    @NonNull
    public static CartLocalDeliveryBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with the default binding component held by DataBindingUtil.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CartLocalDeliveryBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // A null parent with attach set to false means no container layout parameters are applied
        // and the new root is not added to any hierarchy.
        return (CartLocalDeliveryBinding) ViewDataBinding.inflateInternal(inflater, R.layout.cart_local_delivery, null, false, bindingComponent);
    }
}
