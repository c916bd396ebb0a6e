/*
 * Typed view holder for an order-details row with a name text, a value text and a layout, created
 * by inflating the row layout through the data-binding library. A subclass supplies the views
 * through the constructor. inflate picks the default binding component, and the two getters return
 * the same text views under shorter names.
 */
package beltanex.android.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import beltanex.android.app.R;

public abstract class OrderDetailsItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView orderDetailsItemNameTextview;

  @NonNull
  public final RelativeLayout orderDetailsItemRelativelayout;

  @NonNull
  public final TextView orderDetailsItemValueTextview;

  protected OrderDetailsItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView orderDetailsItemNameTextview, RelativeLayout orderDetailsItemRelativelayout,
      TextView orderDetailsItemValueTextview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.orderDetailsItemNameTextview = orderDetailsItemNameTextview;
    this.orderDetailsItemRelativelayout = orderDetailsItemRelativelayout;
    this.orderDetailsItemValueTextview = orderDetailsItemValueTextview;
  }

  @NonNull
  public static OrderDetailsItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with the default component set on DataBindingUtil, which may be null.
    return inflateInternal(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static OrderDetailsItemBinding inflateInternal(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the root view itself;
    // the cast relies on the library returning the binding class for this layout.
    return (OrderDetailsItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.order_details_item, null, false, component);
  }

  public TextView getNameText() { return orderDetailsItemNameTextview; }
  public TextView getValueText() { return orderDetailsItemValueTextview; }
}
