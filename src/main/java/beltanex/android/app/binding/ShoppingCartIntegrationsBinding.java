/*
 * Declares the four view fields of the shopping_cart_integrations_36 layout's bindings and the
 * static methods that inflate that layout. The short inflate supplies the library's default
 * component and delegates to the long form, which returns whatever binding inflateInternal creates
 * for the layout.
 */
package beltanex.android.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import beltanex.android.app.R;

public abstract class ShoppingCartIntegrationsBinding extends ViewDataBinding {

    public final RelativeLayout detailsRelativeLayout;
    public final TextView detailsTextView;
    public final LinearLayout integrationLinearLayout;
    public final RelativeLayout mainRelativeLayout;

    protected ShoppingCartIntegrationsBinding(Object _bindingComponent, View _root, int _localFieldCount
        , RelativeLayout detailsRelativeLayout
        , TextView detailsTextView
        , LinearLayout integrationLinearLayout
        , RelativeLayout mainRelativeLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.detailsRelativeLayout = detailsRelativeLayout;
        this.detailsTextView = detailsTextView;
        this.integrationLinearLayout = integrationLinearLayout;
        this.mainRelativeLayout = mainRelativeLayout;
    }

    public static ShoppingCartIntegrationsBinding inflate(LayoutInflater inflater
        , ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ShoppingCartIntegrationsBinding inflate(LayoutInflater inflater
        , ViewGroup root, boolean attachToRoot, Object component) {
        // The cast to this type is inferred, so the binding mapped to
        // shopping_cart_integrations_36 must extend this class.
        return ViewDataBinding.inflateInternal(inflater, R.layout.shopping_cart_integrations_36, root, attachToRoot, component);
    }

}
