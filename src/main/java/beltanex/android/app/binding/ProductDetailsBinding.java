/*
 * Abstract typed access to the variant chooser layout: a subclass finds the views and passes them
 * to the protected constructor, which stores each in a public final field. inflate goes through
 * ViewDataBinding.inflateInternal with the default binding component. That call inflates
 * product_details and returns the binding the data binding mapper has registered for it, cast here
 * to this base type. Callers therefore work against this class, while the concrete subclass
 * carries any binding logic.
 */
package beltanex.android.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import beltanex.android.app.R;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;

/**
 * Abstract binding of the variant chooser (product_details): the product's image, name, chosen
 * options, price, the option rows and the add-to-cart button. ProductDetailsBindingImpl supplies
 * the views.
 */
public abstract class ProductDetailsBinding extends ViewDataBinding {
  /**
   * Typed as plain View, so only View members such as visibility are reachable through this field.
   */
  @NonNull
  public final View actionProductDetailsOption1Line;

  @NonNull
  public final Button btnAddToCart;

  /**
   * The price row is a FlowLayout from the base library, passed in like the other views.
   */
  @NonNull
  public final FlowLayout flowLayoutPrice;

  @NonNull
  public final LinearLayout fragmentProductOptionsLinearLayout;

  @NonNull
  public final ImageView imageViewVideoPlay;

  @NonNull
  public final ImageView imgViewProductImage;

  @NonNull
  public final RelativeLayout layoutAddToCart;

  @NonNull
  public final RelativeLayout layoutOutOfStock;

  @NonNull
  public final LinearLayout linearLayoutPrice;

  @NonNull
  public final TextView outOfStock;

  /**
   * Despite the grid item in its name, this is this layout's own DotProgressBar, passed in like
   * the rest.
   */
  @NonNull
  public final DotProgressBar productGridItemImageProgressBar;

  @NonNull
  public final LinearLayout productDetailsLayout;

  @NonNull
  public final TextView txtDiscountPercent;

  @NonNull
  public final TextView txtPriceDiscounted;

  @NonNull
  public final TextView txtPriceMrp;

  @NonNull
  public final TextView txtViewProductName;

  @NonNull
  public final TextView txtViewProductView;

  @NonNull
  public final RelativeLayout variantChooserProductDetailsLayout;

  @NonNull
  public final TextView variantChooserVariantOption1;

  /**
   * Nineteen views follow the three ViewDataBinding arguments and are assigned in declaration
   * order. Neighbouring parameters of one type can be swapped by a subclass without a compile
   * error, for example the three price TextViews or the RelativeLayouts, and each field then names
   * the wrong view.
   */
  protected ProductDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View actionProductDetailsOption1Line, Button btnAddToCart, FlowLayout flowLayoutPrice,
      LinearLayout fragmentProductOptionsLinearLayout, ImageView imageViewVideoPlay,
      ImageView imgViewProductImage, RelativeLayout layoutAddToCart, RelativeLayout layoutOutOfStock,
      LinearLayout linearLayoutPrice, TextView outOfStock, DotProgressBar productGridItemImageProgressBar,
      LinearLayout productDetailsLayout, TextView txtDiscountPercent, TextView txtPriceDiscounted,
      TextView txtPriceMrp, TextView txtViewProductName, TextView txtViewProductView,
      RelativeLayout variantChooserProductDetailsLayout, TextView variantChooserVariantOption1) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionProductDetailsOption1Line = actionProductDetailsOption1Line;
    this.btnAddToCart = btnAddToCart;
    this.flowLayoutPrice = flowLayoutPrice;
    this.fragmentProductOptionsLinearLayout = fragmentProductOptionsLinearLayout;
    this.imageViewVideoPlay = imageViewVideoPlay;
    this.imgViewProductImage = imgViewProductImage;
    this.layoutAddToCart = layoutAddToCart;
    this.layoutOutOfStock = layoutOutOfStock;
    this.linearLayoutPrice = linearLayoutPrice;
    this.outOfStock = outOfStock;
    this.productGridItemImageProgressBar = productGridItemImageProgressBar;
    this.productDetailsLayout = productDetailsLayout;
    this.txtDiscountPercent = txtDiscountPercent;
    this.txtPriceDiscounted = txtPriceDiscounted;
    this.txtPriceMrp = txtPriceMrp;
    this.txtViewProductName = txtViewProductName;
    this.txtViewProductView = txtViewProductView;
    this.variantChooserProductDetailsLayout = variantChooserProductDetailsLayout;
    this.variantChooserVariantOption1 = variantChooserVariantOption1;
  }

  @NonNull
  public static ProductDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // DataBindingUtil.getDefaultComponent() supplies the component set through
    // setDefaultComponent, if any, for the layout's binding adapters. The cast throws if the
    // mapper returns a binding of another type for product_details.
    return (ProductDetailsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.product_details, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
