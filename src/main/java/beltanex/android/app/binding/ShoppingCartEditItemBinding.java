/*
 * Plain view holder for a cart item edit panel, built without the data-binding runtime. bind looks
 * up seventeen views by id under a root RelativeLayout and stores them in final public fields; the
 * inflate overloads inflate the layout and then call bind. The lookup stops at the first missing
 * view and throws with that view's resource name, so a binding exists only when every view was
 * found. Six getters return some of the fields under other names.
 */
package beltanex.android.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import beltanex.android.app.R;

/**
 * Final and with a private constructor, so instances come only from bind or inflate.
 */
public final class ShoppingCartEditItemBinding {
  /**
   * The root is private and reached through getRoot, unlike the public child fields.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnAddEditedItem;

  @NonNull
  public final Button btnCancelEditItem;

  @NonNull
  public final ImageView imgEditItem;

  @NonNull
  public final RelativeLayout layoutEditItem;

  @NonNull
  public final RelativeLayout layoutProductInfo;

  @NonNull
  public final RelativeLayout layoutSelectQuantity;

  @NonNull
  public final View lineEditItem;

  @NonNull
  public final View lineEditSelectQuantity;

  @NonNull
  public final View lineSelectQuantity;

  /**
   * Held as an EditText; getQuantityInput returns this same view.
   */
  @NonNull
  public final EditText spinnerProductQuantity;

  @NonNull
  public final TextView txtEditItem;

  @NonNull
  public final TextView txtProductInfo;

  @NonNull
  public final TextView txtProductTitle;

  @NonNull
  public final TextView txtProductVariantOption1;

  @NonNull
  public final TextView txtProductVariantOption2;

  @NonNull
  public final TextView txtProductVariantOption3;

  @NonNull
  public final TextView txtSelectQuantity;

  /**
   * Private, so every argument comes from bind after its null check.
   */
  private ShoppingCartEditItemBinding(@NonNull RelativeLayout rootView, @NonNull Button btnAddEditedItem,
      @NonNull Button btnCancelEditItem, @NonNull ImageView imgEditItem,
      @NonNull RelativeLayout layoutEditItem, @NonNull RelativeLayout layoutProductInfo,
      @NonNull RelativeLayout layoutSelectQuantity, @NonNull View lineEditItem,
      @NonNull View lineEditSelectQuantity, @NonNull View lineSelectQuantity,
      @NonNull EditText spinnerProductQuantity, @NonNull TextView txtEditItem,
      @NonNull TextView txtProductInfo, @NonNull TextView txtProductTitle,
      @NonNull TextView txtProductVariantOption1, @NonNull TextView txtProductVariantOption2,
      @NonNull TextView txtProductVariantOption3, @NonNull TextView txtSelectQuantity) {
    this.rootView = rootView;
    this.btnAddEditedItem = btnAddEditedItem;
    this.btnCancelEditItem = btnCancelEditItem;
    this.imgEditItem = imgEditItem;
    this.layoutEditItem = layoutEditItem;
    this.layoutProductInfo = layoutProductInfo;
    this.layoutSelectQuantity = layoutSelectQuantity;
    this.lineEditItem = lineEditItem;
    this.lineEditSelectQuantity = lineEditSelectQuantity;
    this.lineSelectQuantity = lineSelectQuantity;
    this.spinnerProductQuantity = spinnerProductQuantity;
    this.txtEditItem = txtEditItem;
    this.txtProductInfo = txtProductInfo;
    this.txtProductTitle = txtProductTitle;
    this.txtProductVariantOption1 = txtProductVariantOption1;
    this.txtProductVariantOption2 = txtProductVariantOption2;
    this.txtProductVariantOption3 = txtProductVariantOption3;
    this.txtSelectQuantity = txtSelectQuantity;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShoppingCartEditItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShoppingCartEditItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater, so parent, when given, only supplies layout params.
    // Attaching is done by addView below, which needs a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.shopping_cart_edit_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binds the new root whether or not it was attached.
    return bind(root);
  }

  @NonNull
  public static ShoppingCartEditItemBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so that after a break the error names the first view that was
    // missing.
    int id;
    // Each lookup breaks out of this block on null; control reaches the return inside it only if
    // all seventeen lookups succeed.
    missingId: {
      id = R.id.btn_add_edited_item;
      Button btnAddEditedItem = rootView.findViewById(id);
      if (btnAddEditedItem == null) {
        break missingId;
      }

      id = R.id.btn_cancel_edit_item;
      Button btnCancelEditItem = rootView.findViewById(id);
      if (btnCancelEditItem == null) {
        break missingId;
      }

      id = R.id.img_edit_item;
      ImageView imgEditItem = rootView.findViewById(id);
      if (imgEditItem == null) {
        break missingId;
      }

      id = R.id.layout_edit_item;
      RelativeLayout layoutEditItem = rootView.findViewById(id);
      if (layoutEditItem == null) {
        break missingId;
      }

      id = R.id.layout_product_info;
      RelativeLayout layoutProductInfo = rootView.findViewById(id);
      if (layoutProductInfo == null) {
        break missingId;
      }

      id = R.id.layout_select_quantity;
      RelativeLayout layoutSelectQuantity = rootView.findViewById(id);
      if (layoutSelectQuantity == null) {
        break missingId;
      }

      id = R.id.line_edit_item;
      View lineEditItem = rootView.findViewById(id);
      if (lineEditItem == null) {
        break missingId;
      }

      id = R.id.line_edit_select_quantity;
      View lineEditSelectQuantity = rootView.findViewById(id);
      if (lineEditSelectQuantity == null) {
        break missingId;
      }

      id = R.id.line_select_quantity;
      View lineSelectQuantity = rootView.findViewById(id);
      if (lineSelectQuantity == null) {
        break missingId;
      }

      id = R.id.spinner_product_quantity;
      EditText spinnerProductQuantity = rootView.findViewById(id);
      if (spinnerProductQuantity == null) {
        break missingId;
      }

      id = R.id.txt_edit_item;
      TextView txtEditItem = rootView.findViewById(id);
      if (txtEditItem == null) {
        break missingId;
      }

      id = R.id.txt_product_info;
      TextView txtProductInfo = rootView.findViewById(id);
      if (txtProductInfo == null) {
        break missingId;
      }

      id = R.id.txt_product_title;
      TextView txtProductTitle = rootView.findViewById(id);
      if (txtProductTitle == null) {
        break missingId;
      }

      id = R.id.txt_product_variant_option_1;
      TextView txtProductVariantOption1 = rootView.findViewById(id);
      if (txtProductVariantOption1 == null) {
        break missingId;
      }

      id = R.id.txt_product_variant_option_2;
      TextView txtProductVariantOption2 = rootView.findViewById(id);
      if (txtProductVariantOption2 == null) {
        break missingId;
      }

      id = R.id.txt_product_variant_option_3;
      TextView txtProductVariantOption3 = rootView.findViewById(id);
      if (txtProductVariantOption3 == null) {
        break missingId;
      }

      id = R.id.txt_select_quantity;
      TextView txtSelectQuantity = rootView.findViewById(id);
      if (txtSelectQuantity == null) {
        break missingId;
      }

      // Casts the root to RelativeLayout; a root of another type throws ClassCastException here
      // even when every child was found.
      return new ShoppingCartEditItemBinding((RelativeLayout) rootView, btnAddEditedItem,
          btnCancelEditItem, imgEditItem, layoutEditItem, layoutProductInfo, layoutSelectQuantity,
          lineEditItem, lineEditSelectQuantity, lineSelectQuantity, spinnerProductQuantity,
          txtEditItem, txtProductInfo, txtProductTitle, txtProductVariantOption1,
          txtProductVariantOption2, txtProductVariantOption3, txtSelectQuantity);
    }
    // Reached only through a break; getResourceName turns the numeric id into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Fails with NullPointerException instead of returning null, so callers of bind never get a
    // partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  // The quantity dialog reads these views under shorter names.
  public Button getAddButton() { return btnAddEditedItem; }
  /**
   * Like getAddButton above, each getter returns the final field itself, so it yields the same
   * view instance as the public field.
   */
  public Button getCancelButton() { return btnCancelEditItem; }
  public RelativeLayout getProductInfoLayout() { return layoutProductInfo; }
  public TextView getProductTitleText() { return txtProductTitle; }
  /**
   * Returns the EditText field spinnerProductQuantity.
   */
  public EditText getQuantityInput() { return spinnerProductQuantity; }
  /**
   * Only the first variant text has a getter; options 2 and 3 are read through their public
   * fields.
   */
  public TextView getVariantOption1Text() { return txtProductVariantOption1; }
}
