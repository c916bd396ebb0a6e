/*
 * Holds typed references to the eight views of the cart product horizontal-scroll layout, plus an
 * IntegrationsModel layout variable that subclasses store through setIntegrationsModel. Callers
 * get an instance from the static inflate helpers and then reach the views through the public
 * final fields, which only the protected constructor assigns.
 */
package beltanex.android.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.IntegrationsModel;

public abstract class CartProductHorizontalScrollBinding extends ViewDataBinding {
    /**
     * Layout variable visible to subclasses; nothing in this class writes it, so any value it
     * holds comes from a subclass.
     */
    protected IntegrationsModel integrationsModel;

    @NonNull
    public final RelativeLayout rootLayout;
    @NonNull
    public final RelativeLayout actionLayout;
    @NonNull
    public final RelativeLayout detailsLayout;
    @NonNull
    public final DotProgressBar imageProgressBar;
    @NonNull
    public final ImageView productImageView;
    @NonNull
    public final RelativeLayout priceLayout;
    @NonNull
    public final RecyclerView scrollRecyclerView;
    @NonNull
    public final TextView titleTextView;

    /**
     * The parameter order differs from the field declaration order, so callers must follow this
     * list. Each view is stored as passed, with no null check, and _localFieldCount goes straight
     * to ViewDataBinding.
     */
    protected CartProductHorizontalScrollBinding(Object _bindingComponent, View _root, int _localFieldCount
        , RelativeLayout rootLayout
        , ImageView productImageView
        , DotProgressBar imageProgressBar
        , RelativeLayout detailsLayout
        , RecyclerView scrollRecyclerView
        , RelativeLayout priceLayout
        , TextView titleTextView
        , RelativeLayout actionLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.productImageView = productImageView;
        this.imageProgressBar = imageProgressBar;
        this.detailsLayout = detailsLayout;
        this.scrollRecyclerView = scrollRecyclerView;
        this.priceLayout = priceLayout;
        this.titleTextView = titleTextView;
        this.actionLayout = actionLayout;
    }

    public abstract void setIntegrationsModel(@Nullable IntegrationsModel integrationsModel);

    @NonNull
    public static CartProductHorizontalScrollBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates using DataBindingUtil's default component, which is null unless the app
        // registered one.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CartProductHorizontalScrollBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates with no parent and attachToParent false, so the root comes back detached and
        // its XML layout params are not applied. The result is cast to this type from the binding
        // built for layout_cart_product_horizontal_scroll.
        return (CartProductHorizontalScrollBinding)androidx.databinding.ViewDataBinding.<CartProductHorizontalScrollBinding>inflateInternal(inflater, beltanex.android.app.R.layout.layout_cart_product_horizontal_scroll, null, false, bindingComponent);
    }

}
