/*
 * Abstract holder for the payment options list, its progress bar and the title row. A subclass
 * fills it once through the protected constructor, and callers read the views as public final
 * fields. It declares no inflate or bind method, so instances come only from a concrete subclass.
 */
package beltanex.android.app.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import privaza.android.baselib.customView.DotProgressBar;

/**
 * Holds the views of the payment options layout that also shows a progress bar while the options
 * load, in the order the subclass passes them.
 */
public abstract class PaymentOptionsWithProgressBinding extends ViewDataBinding {

    // views
    @NonNull
    public final RecyclerView itemRecyclerView;
    @NonNull
    public final DotProgressBar itemProgressBar;
    @NonNull
    public final RelativeLayout optionsLayout;
    @NonNull
    public final RelativeLayout titleLayout;
    @NonNull
    public final TextView titleTextView;

    /**
     * Views are assigned in parameter order. optionsLayout and titleLayout are both
     * RelativeLayout, so a subclass that swaps them still compiles but binds each name to the
     * other view.
     */
    protected PaymentOptionsWithProgressBinding(Object _bindingComponent, View _root, int _localFieldCount
        , RecyclerView itemRecyclerView
        , DotProgressBar itemProgressBar
        , RelativeLayout optionsLayout
        , RelativeLayout titleLayout
        , TextView titleTextView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.itemRecyclerView = itemRecyclerView;
        this.itemProgressBar = itemProgressBar;
        this.optionsLayout = optionsLayout;
        this.titleLayout = titleLayout;
        this.titleTextView = titleTextView;
    }
}
