/*
 * Declares the two view fields shared by bindings of the shopping_cart_footer_message layout and
 * the static entry points that inflate it. The three-argument inflate passes the library's default
 * component to the four-argument one, which asks ViewDataBinding.inflateInternal for the concrete
 * binding of that layout.
 */
package beltanex.android.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import beltanex.android.app.R;

public abstract class ShoppingCartFooterMessageBinding extends ViewDataBinding {

    public final RelativeLayout messageLayout;
    public final TextView messageText;

    protected ShoppingCartFooterMessageBinding(Object _bindingComponent, View _root, int _localFieldCount
        , RelativeLayout messageLayout
        , TextView messageText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.messageLayout = messageLayout;
        this.messageText = messageText;
    }

    public static ShoppingCartFooterMessageBinding inflate(LayoutInflater inflater
        , ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ShoppingCartFooterMessageBinding inflate(LayoutInflater inflater
        , ViewGroup root, boolean attachToRoot, Object component) {
        // The result type is inferred from the declared return type, so the binding found for this
        // layout must extend this class.
        return ViewDataBinding.inflateInternal(inflater, R.layout.shopping_cart_footer_message, root, attachToRoot, component);
    }

}
