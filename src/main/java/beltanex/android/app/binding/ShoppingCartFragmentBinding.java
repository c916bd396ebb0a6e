/*
 * Declares the typed view references for the shopping cart layout's data binding. The subclass
 * ShoppingCartFragmentBindingImpl resolves the views and passes them, in parameter order, to the
 * protected constructor. That constructor forwards the first three arguments to ViewDataBinding
 * and copies the rest into final fields.
 */
package beltanex.android.app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import privaza.android.baselib.customView.DotProgressBar;

public abstract class ShoppingCartFragmentBinding extends ViewDataBinding {
  @NonNull
  public final Button placeOrderButton;

  @NonNull
  public final DotProgressBar cartProgressBar;

  /**
   * Holds the binding of a nested layout rather than a view. The subclass creates it with
   * ErrorScreenBinding.bind and passes null when that slot is empty.
   */
  @NonNull
  public final ErrorScreenBinding errorScreenBinding;

  @NonNull
  public final RelativeLayout itemRupeesLayout;

  @NonNull
  public final RelativeLayout placeOrderLayout;

  @NonNull
  public final RecyclerView shoppingCartItemsList;

  /**
   * Same arrangement as errorScreenBinding, built with TransparentViewBinding.bind.
   */
  @NonNull
  public final TransparentViewBinding transparentViewBinding;

  @NonNull
  public final LinearLayout aboveLineItemLayout;

  @NonNull
  public final View borderView;

  @NonNull
  public final RelativeLayout extraMessageLayout;

  @NonNull
  public final TextView extraMessageText;

  @NonNull
  public final RelativeLayout extraLayout;

  @NonNull
  public final LinearLayout topIntegrationLayout;

  @NonNull
  public final View topIntegrationBorderView;

  @NonNull
  public final TextView itemCountText;

  @NonNull
  public final TextView totalText;

  /**
   * Order matters, because the subclass passes its array slots by position. Neighbours of the same
   * type, such as the RelativeLayout parameters, would swap silently if reordered.
   */
  protected ShoppingCartFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button placeOrderButton, DotProgressBar cartProgressBar,
      ErrorScreenBinding errorScreenBinding, RelativeLayout itemRupeesLayout,
      RelativeLayout placeOrderLayout, RecyclerView shoppingCartItemsList,
      TransparentViewBinding transparentViewBinding, LinearLayout aboveLineItemLayout,
      View borderView, RelativeLayout extraMessageLayout, TextView extraMessageText,
      RelativeLayout extraLayout, LinearLayout topIntegrationLayout,
      View topIntegrationBorderView, TextView itemCountText, TextView totalText) {
    // The binding component, root and local field count go to the base class first; the subclass
    // passes 0 here, since it observes no fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.placeOrderButton = placeOrderButton;
    this.cartProgressBar = cartProgressBar;
    this.errorScreenBinding = errorScreenBinding;
    this.itemRupeesLayout = itemRupeesLayout;
    this.placeOrderLayout = placeOrderLayout;
    this.shoppingCartItemsList = shoppingCartItemsList;
    this.transparentViewBinding = transparentViewBinding;
    this.aboveLineItemLayout = aboveLineItemLayout;
    this.borderView = borderView;
    this.extraMessageLayout = extraMessageLayout;
    this.extraMessageText = extraMessageText;
    this.extraLayout = extraLayout;
    this.topIntegrationLayout = topIntegrationLayout;
    this.topIntegrationBorderView = topIntegrationBorderView;
    this.itemCountText = itemCountText;
    this.totalText = totalText;
  }
}
