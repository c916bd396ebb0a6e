/*
 * Typed holder for the shopping cart footer's views, created by inflating that layout through the
 * data-binding library. A subclass passes thirty-two views to the protected constructor, which
 * stores them in public final fields with numbered names. Fifteen getters then return selected
 * fields under role names. The two inflate overloads differ only in whether the caller supplies
 * the binding component.
 */
package beltanex.android.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import beltanex.android.app.R;

import privaza.android.baselib.customView.FlowLayout;

/**
 * Fields carry numbered names and the getters below tie some of them to roles, so renumbering a
 * field means checking every getter that returns it.
 */
public abstract class ShoppingCartFooterBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imageView1;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final ImageView imageView4;

  @NonNull
  public final RelativeLayout relativeLayout1;

  @NonNull
  public final RelativeLayout relativeLayout2;

  @NonNull
  public final RelativeLayout relativeLayout3;

  @NonNull
  public final RelativeLayout relativeLayout4;

  @NonNull
  public final RelativeLayout relativeLayout5;

  @NonNull
  public final RelativeLayout relativeLayout6;

  @NonNull
  public final TextView textView1;

  /**
   * The only FlowLayout here; no getter returns it.
   */
  @NonNull
  public final FlowLayout flowLayout;

  @NonNull
  public final ImageView imageView5;

  @NonNull
  public final ImageView imageView6;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final RelativeLayout relativeLayout7;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final RelativeLayout relativeLayout8;

  @NonNull
  public final LinearLayout linearLayout1;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final RelativeLayout relativeLayout9;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final LinearLayout linearLayout3;

  @NonNull
  public final RelativeLayout relativeLayout10;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final TextView textView8;

  @NonNull
  public final TextView textView9;

  @NonNull
  public final TextView textView10;

  @NonNull
  public final TextView textView11;

  @NonNull
  public final TextView textView12;

  /**
   * Parameters are positional and many share a type, so a caller passing them out of order still
   * compiles but swaps views; keep this order in step with the subclass call.
   */
  protected ShoppingCartFooterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageView1, ImageView imageView2, ImageView imageView3,
      ImageView imageView4, RelativeLayout relativeLayout1,
      RelativeLayout relativeLayout2, RelativeLayout relativeLayout3,
      RelativeLayout relativeLayout4, RelativeLayout relativeLayout5,
      RelativeLayout relativeLayout6, TextView textView1,
      FlowLayout flowLayout, ImageView imageView5, ImageView imageView6,
      TextView textView2, TextView textView3, TextView textView4,
      RelativeLayout relativeLayout7, TextView textView5,
      RelativeLayout relativeLayout8, LinearLayout linearLayout1, LinearLayout linearLayout2,
      RelativeLayout relativeLayout9, TextView textView6, LinearLayout linearLayout3,
      RelativeLayout relativeLayout10, TextView textView7, TextView textView8,
      TextView textView9, TextView textView10, TextView textView11,
      TextView textView12) {
    // Hands component, root and observed-field count to ViewDataBinding before the fields are
    // assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView1 = imageView1;
    this.imageView2 = imageView2;
    this.imageView3 = imageView3;
    this.imageView4 = imageView4;
    this.relativeLayout1 = relativeLayout1;
    this.relativeLayout2 = relativeLayout2;
    this.relativeLayout3 = relativeLayout3;
    this.relativeLayout4 = relativeLayout4;
    this.relativeLayout5 = relativeLayout5;
    this.relativeLayout6 = relativeLayout6;
    this.textView1 = textView1;
    this.flowLayout = flowLayout;
    this.imageView5 = imageView5;
    this.imageView6 = imageView6;
    this.textView2 = textView2;
    this.textView3 = textView3;
    this.textView4 = textView4;
    this.relativeLayout7 = relativeLayout7;
    this.textView5 = textView5;
    this.relativeLayout8 = relativeLayout8;
    this.linearLayout1 = linearLayout1;
    this.linearLayout2 = linearLayout2;
    this.relativeLayout9 = relativeLayout9;
    this.textView6 = textView6;
    this.linearLayout3 = linearLayout3;
    this.relativeLayout10 = relativeLayout10;
    this.textView7 = textView7;
    this.textView8 = textView8;
    this.textView9 = textView9;
    this.textView10 = textView10;
    this.textView11 = textView11;
    this.textView12 = textView12;
  }

  @NonNull
  public static ShoppingCartFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToParent) {
    // Uses DataBindingUtil's default component, which may be null.
    return inflate(inflater, root, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ShoppingCartFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToParent, @Nullable Object component) {
    // root supplies layout params, and when attachToParent is true the new view is added to it;
    // the cast relies on the library returning the binding class for this layout.
    return (ShoppingCartFooterBinding)ViewDataBinding.inflateInternal(inflater, R.layout.shopping_cart_footer_36, root, attachToParent, component);
  }

  // The cart adapter reads the footer's views under the names of what they show.
  public RelativeLayout getCouponLayout() { return relativeLayout1; }
  /**
   * Views with related getter names are spread over the numbered fields. For example, the coupon
   * getters return relativeLayout1, textView2, textView4, relativeLayout7, textView5,
   * relativeLayout10 and textView11.
   */
  public ImageView getSecondImage() { return imageView2; }
  public RelativeLayout getOrderTotalLayout() { return relativeLayout3; }
  public TextView getCouponMessageText() { return textView2; }
  public TextView getAppliedCouponText() { return textView4; }
  public RelativeLayout getAppliedCouponLayout() { return relativeLayout7; }
  public TextView getCouponNoteText() { return textView5; }
  public RelativeLayout getSecondaryLayout() { return relativeLayout8; }
  public LinearLayout getFooterIntegrationLayout() { return linearLayout1; }
  public LinearLayout getOrderDetailsLayout() { return linearLayout3; }
  public RelativeLayout getCouponSectionLayout() { return relativeLayout10; }
  /**
   * Among the text getters, textView7, textView9, textView10 and textView11 are mapped, while
   * textView8 and textView12 have no getter and are read only through their fields.
   */
  public TextView getTitleText() { return textView7; }
  public TextView getTotalAmountText() { return textView9; }
  public TextView getTaxNoteText() { return textView10; }
  /**
   * Every getter returns the final field directly, so it always gives the same view as the field.
   */
  public TextView getApplyCouponText() { return textView11; }
}
