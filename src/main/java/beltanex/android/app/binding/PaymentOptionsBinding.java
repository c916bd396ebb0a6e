/*
 * Declares non-null handles to the four views of the payment options layout: a title container,
 * its text, an options container and an item RecyclerView. A concrete subclass locates the views
 * and passes them to the protected constructor.
 */
package beltanex.android.app.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class PaymentOptionsBinding extends ViewDataBinding {

    // views
    @NonNull
    public final RecyclerView itemRecyclerView;
    @NonNull
    public final RelativeLayout optionsLayout;
    @NonNull
    public final RelativeLayout titleLayout;
    @NonNull
    public final TextView titleTextView;

    /**
     * Stores each argument unchanged without a null check; callers must keep this argument order.
     */
    protected PaymentOptionsBinding(Object _bindingComponent, View _root, int _localFieldCount
        , RecyclerView itemRecyclerView
        , RelativeLayout optionsLayout
        , RelativeLayout titleLayout
        , TextView titleTextView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.itemRecyclerView = itemRecyclerView;
        this.optionsLayout = optionsLayout;
        this.titleLayout = titleLayout;
        this.titleTextView = titleTextView;
    }

}
