/*
 * Gives typed access to the views of one inflated shopping cart item layout. inflate creates the
 * view tree from R.layout.shopping_cart_item and hands it to bind. bind looks up 25 required
 * children by id in a fixed order, then either returns an instance holding them in final fields or
 * throws naming the first id it could not find. The instance only stores references, and getRoot
 * and getItemAvailabilityText return two of them.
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

import beltanex.android.app.R;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;

/**
 * Final with a private constructor, so instances come only from inflate or bind.
 */
public final class ShoppingCartItemBinding3 {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * FlowLayout and DotProgressBar come from the shared base library; the other field types are
   * framework widgets.
   */
  @NonNull
  public final FlowLayout priceFlowLayout;

  @NonNull
  public final ImageView editItemImage;

  @NonNull
  public final ImageView removeItemImage;

  @NonNull
  public final ImageView productImage;

  @NonNull
  public final DotProgressBar productImageProgressBar;

  @NonNull
  public final TextView availabilityText;

  @NonNull
  public final TextView discountLabelText;

  @NonNull
  public final RelativeLayout userImageLayout;

  @NonNull
  public final LinearLayout priceLayout;

  /**
   * Declared as RelativeLayout even though its id begins with linear_; the local in bind uses the
   * same type.
   */
  @NonNull
  public final RelativeLayout removeEditButtonsLayout;

  @NonNull
  public final LinearLayout sizeQtyLayout;

  @NonNull
  public final TextView shippingChargesNameText;

  @NonNull
  public final RelativeLayout shippingChargesLayout;

  @NonNull
  public final TextView shippingChargesValueText;

  @NonNull
  public final TextView centerChangeViewText;

  /**
   * The three variant option texts share one type, so only the lookup order in bind ties each of
   * them to its id.
   */
  @NonNull
  public final TextView variantOption1Text;

  @NonNull
  public final TextView variantOption2Text;

  @NonNull
  public final TextView variantOption3Text;

  @NonNull
  public final TextView discountPercentText;

  @NonNull
  public final TextView editItemText;

  @NonNull
  public final TextView itemQtyValueText;

  @NonNull
  public final TextView priceDiscountedText;

  @NonNull
  public final TextView priceMrpText;

  @NonNull
  public final TextView removeItemText;

  @NonNull
  public final TextView productNameText;

  /**
   * Stores the 26 references as given; bind has already checked each one for null.
   */
  private ShoppingCartItemBinding3(@NonNull RelativeLayout rootView,
      @NonNull FlowLayout priceFlowLayout, @NonNull ImageView editItemImage,
      @NonNull ImageView removeItemImage, @NonNull ImageView productImage,
      @NonNull DotProgressBar productImageProgressBar, @NonNull TextView availabilityText,
      @NonNull TextView discountLabelText, @NonNull RelativeLayout userImageLayout,
      @NonNull LinearLayout priceLayout, @NonNull RelativeLayout removeEditButtonsLayout,
      @NonNull LinearLayout sizeQtyLayout, @NonNull TextView shippingChargesNameText,
      @NonNull RelativeLayout shippingChargesLayout, @NonNull TextView shippingChargesValueText,
      @NonNull TextView centerChangeViewText, @NonNull TextView variantOption1Text,
      @NonNull TextView variantOption2Text, @NonNull TextView variantOption3Text,
      @NonNull TextView discountPercentText, @NonNull TextView editItemText,
      @NonNull TextView itemQtyValueText, @NonNull TextView priceDiscountedText,
      @NonNull TextView priceMrpText, @NonNull TextView removeItemText,
      @NonNull TextView productNameText) {
    this.rootView = rootView;
    this.priceFlowLayout = priceFlowLayout;
    this.editItemImage = editItemImage;
    this.removeItemImage = removeItemImage;
    this.productImage = productImage;
    this.productImageProgressBar = productImageProgressBar;
    this.availabilityText = availabilityText;
    this.discountLabelText = discountLabelText;
    this.userImageLayout = userImageLayout;
    this.priceLayout = priceLayout;
    this.removeEditButtonsLayout = removeEditButtonsLayout;
    this.sizeQtyLayout = sizeQtyLayout;
    this.shippingChargesNameText = shippingChargesNameText;
    this.shippingChargesLayout = shippingChargesLayout;
    this.shippingChargesValueText = shippingChargesValueText;
    this.centerChangeViewText = centerChangeViewText;
    this.variantOption1Text = variantOption1Text;
    this.variantOption2Text = variantOption2Text;
    this.variantOption3Text = variantOption3Text;
    this.discountPercentText = discountPercentText;
    this.editItemText = editItemText;
    this.itemQtyValueText = itemQtyValueText;
    this.priceDiscountedText = priceDiscountedText;
    this.priceMrpText = priceMrpText;
    this.removeItemText = removeItemText;
    this.productNameText = productNameText;
  }

  /**
   * Returns the RelativeLayout that bind was given, which is the top of the item's view tree.
   */
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToParent always false, so the new view gets layout params created from
   * parent without being added to it; it is then added by hand only when asked. With
   * attachToParent true, parent must be non-null, or addView throws NullPointerException. Example:
   * inflate(inflater, list, false) returns a bound item that is not attached.
   */
  @NonNull
  public static ShoppingCartItemBinding3 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.shopping_cart_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs the same checks as a direct bind call, so a layout that lacks any required id fails
    // here.
    return bind(root);
  }

  /**
   * The root's class is checked only at the end, in the cast to RelativeLayout. A root of another
   * class therefore passes all the lookups and then throws ClassCastException.
   */
  @NonNull
  public static ShoppingCartItemBinding3 bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing is reported below.
    int id;
    // id is declared outside the block, so that after a break it still names the lookup that
    // failed.
    missingId: {
      id = R.id.flow_layout_price;
      FlowLayout priceFlowLayout = rootView.findViewById(id);
      if (priceFlowLayout == null) {
        break missingId;
      }

      id = R.id.img_edit_item;
      ImageView editItemImage = rootView.findViewById(id);
      if (editItemImage == null) {
        break missingId;
      }

      id = R.id.img_remove_item;
      ImageView removeItemImage = rootView.findViewById(id);
      if (removeItemImage == null) {
        break missingId;
      }

      id = R.id.imgView_product_image;
      ImageView productImage = rootView.findViewById(id);
      if (productImage == null) {
        break missingId;
      }

      // Typed as DotProgressBar. A view with this id but another class throws ClassCastException
      // on assignment instead of being reported as missing.
      id = R.id.imgView_product_image_pb;
      DotProgressBar productImageProgressBar = rootView.findViewById(id);
      if (productImageProgressBar == null) {
        break missingId;
      }

      id = R.id.item_availability_textview;
      TextView availabilityText = rootView.findViewById(id);
      if (availabilityText == null) {
        break missingId;
      }

      id = R.id.item_discount_lable_textview;
      TextView discountLabelText = rootView.findViewById(id);
      if (discountLabelText == null) {
        break missingId;
      }

      id = R.id.layout_user_image;
      RelativeLayout userImageLayout = rootView.findViewById(id);
      if (userImageLayout == null) {
        break missingId;
      }

      id = R.id.linear_layout_price;
      LinearLayout priceLayout = rootView.findViewById(id);
      if (priceLayout == null) {
        break missingId;
      }

      id = R.id.linear_remove_edit_buttons;
      RelativeLayout removeEditButtonsLayout = rootView.findViewById(id);
      if (removeEditButtonsLayout == null) {
        break missingId;
      }

      id = R.id.linear_size_qty;
      LinearLayout sizeQtyLayout = rootView.findViewById(id);
      if (sizeQtyLayout == null) {
        break missingId;
      }

      id = R.id.shipping_charges_shopping_cart_name_textview;
      TextView shippingChargesNameText = rootView.findViewById(id);
      if (shippingChargesNameText == null) {
        break missingId;
      }

      id = R.id.shipping_charges_shopping_cart_relative_layout;
      RelativeLayout shippingChargesLayout = rootView.findViewById(id);
      if (shippingChargesLayout == null) {
        break missingId;
      }

      id = R.id.shipping_charges_shopping_cart_value_textview;
      TextView shippingChargesValueText = rootView.findViewById(id);
      if (shippingChargesValueText == null) {
        break missingId;
      }

      id = R.id.shopping_cart_center_changeview;
      TextView centerChangeViewText = rootView.findViewById(id);
      if (centerChangeViewText == null) {
        break missingId;
      }

      id = R.id.shopping_cart_item_variant_option_1;
      TextView variantOption1Text = rootView.findViewById(id);
      if (variantOption1Text == null) {
        break missingId;
      }

      id = R.id.shopping_cart_item_variant_option_2;
      TextView variantOption2Text = rootView.findViewById(id);
      if (variantOption2Text == null) {
        break missingId;
      }

      id = R.id.shopping_cart_item_variant_option_3;
      TextView variantOption3Text = rootView.findViewById(id);
      if (variantOption3Text == null) {
        break missingId;
      }

      id = R.id.txt_discount_percent;
      TextView discountPercentText = rootView.findViewById(id);
      if (discountPercentText == null) {
        break missingId;
      }

      id = R.id.txt_edit_item;
      TextView editItemText = rootView.findViewById(id);
      if (editItemText == null) {
        break missingId;
      }

      id = R.id.txt_item_qty_value;
      TextView itemQtyValueText = rootView.findViewById(id);
      if (itemQtyValueText == null) {
        break missingId;
      }

      id = R.id.txt_price_discounted;
      TextView priceDiscountedText = rootView.findViewById(id);
      if (priceDiscountedText == null) {
        break missingId;
      }

      // Example: if a layout lacked txt_price_mrp, the first 22 lookups succeed and id is left at
      // R.id.txt_price_mrp. txt_remove_item and txtview_product_name are never searched, and the
      // exception message names txt_price_mrp.
      id = R.id.txt_price_mrp;
      TextView priceMrpText = rootView.findViewById(id);
      if (priceMrpText == null) {
        break missingId;
      }

      id = R.id.txt_remove_item;
      TextView removeItemText = rootView.findViewById(id);
      if (removeItemText == null) {
        break missingId;
      }

      id = R.id.txtview_product_name;
      TextView productNameText = rootView.findViewById(id);
      if (productNameText == null) {
        break missingId;
      }

      // Reached only when all 25 lookups found a view. The argument order must match the
      // constructor, and since many of the arguments are TextViews, a swap would still compile.
      return new ShoppingCartItemBinding3((RelativeLayout) rootView, priceFlowLayout, editItemImage,
          removeItemImage, productImage, productImageProgressBar, availabilityText,
          discountLabelText, userImageLayout, priceLayout, removeEditButtonsLayout, sizeQtyLayout,
          shippingChargesNameText, shippingChargesLayout, shippingChargesValueText,
          centerChangeViewText, variantOption1Text, variantOption2Text, variantOption3Text,
          discountPercentText, editItemText, itemQtyValueText, priceDiscountedText, priceMrpText,
          removeItemText, productNameText);
    }
    // getResourceName turns the id into its full resource name for the message, or throws
    // Resources.NotFoundException instead if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Returns the same object as the public availabilityText field.
   */
  public TextView getItemAvailabilityText() { return availabilityText; }
}
