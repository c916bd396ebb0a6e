/*
 * Holds the 30 views of one shopping-cart row in public final fields and inflates the
 * shopping_cart_item_36 layout. A subclass constructor passes in already-cast views, and this
 * constructor only stores them after ViewDataBinding is initialised. Callers then reach the views
 * through the fields or through getters that return the same references under other names. No
 * field changes after construction, so every getter returns the object the subclass supplied,
 * possibly null if the layout lacked that id.
 */
package beltanex.android.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import beltanex.android.app.R;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;

public abstract class ShoppingCartItemBinding2 extends ViewDataBinding {

    /**
     * The fields are final and set once in the constructor. They reference views inside the row
     * rather than copies, so changes made through them show on screen.
     */
    public final FlowLayout flowLayoutPrice;
    public final ImageView imgViewProductImage;
    public final DotProgressBar imgViewProductImagePb;
    public final TextView itemAvailabilityTextView;
    public final TextView itemDiscountLableTextview;
    public final RelativeLayout layoutUserImage;
    public final LinearLayout linearLayoutPrice;
    public final LinearLayout linearSizeQty;
    public final TextView productActionItemDivider;
    public final TextView productActionItemDivider1;
    public final ImageView productItemAddtocartMinus;
    public final ImageView productItemAddtocartPlus;
    public final RelativeLayout productItemAddtocartRelativeLayout;
    public final EditText productItemAddtocartTotalQuantity;
    public final TextView shippingChargesShoppingCartNameTextview;
    public final RelativeLayout shippingChargesShoppingCartRelativeLayout;
    public final TextView shippingChargesShoppingCartValueTextview;
    public final View shoppingCartBorderView;
    public final TextView shoppingCartItemSoldOutFavTextview;
    public final RelativeLayout shoppingCartItemSoldOutRelativeLayout;
    public final TextView shoppingCartItemSoldOutRemoveTextview;
    public final TextView shoppingCartItemVariantOption1;
    public final TextView shoppingCartItemVariantOption2;
    public final TextView shoppingCartItemVariantOption3;
    public final TextView tvSubscriptionString;
    public final TextView txtDiscountPercent;
    public final TextView txtItemQtyValue;
    public final TextView txtPriceDiscounted;
    public final TextView txtPriceMrp;
    public final TextView txtviewProductName;

    /**
     * The parameters come in the same alphabetical order as the fields. A subclass must pass views
     * in exactly this order, because two arguments of the same type, such as the three variant
     * TextViews, would be accepted in the wrong positions without any error.
     */
    protected ShoppingCartItemBinding2(Object _bindingComponent, View _root, int _localFieldCount
        , FlowLayout flowLayoutPrice
        , ImageView imgViewProductImage
        , DotProgressBar imgViewProductImagePb
        , TextView itemAvailabilityTextView
        , TextView itemDiscountLableTextview
        , RelativeLayout layoutUserImage
        , LinearLayout linearLayoutPrice
        , LinearLayout linearSizeQty
        , TextView productActionItemDivider
        , TextView productActionItemDivider1
        , ImageView productItemAddtocartMinus
        , ImageView productItemAddtocartPlus
        , RelativeLayout productItemAddtocartRelativeLayout
        , EditText productItemAddtocartTotalQuantity
        , TextView shippingChargesShoppingCartNameTextview
        , RelativeLayout shippingChargesShoppingCartRelativeLayout
        , TextView shippingChargesShoppingCartValueTextview
        , View shoppingCartBorderView
        , TextView shoppingCartItemSoldOutFavTextview
        , RelativeLayout shoppingCartItemSoldOutRelativeLayout
        , TextView shoppingCartItemSoldOutRemoveTextview
        , TextView shoppingCartItemVariantOption1
        , TextView shoppingCartItemVariantOption2
        , TextView shoppingCartItemVariantOption3
        , TextView tvSubscriptionString
        , TextView txtDiscountPercent
        , TextView txtItemQtyValue
        , TextView txtPriceDiscounted
        , TextView txtPriceMrp
        , TextView txtviewProductName
    ) {
        // The ViewDataBinding constructor must run first, with the local field count the subclass
        // supplies, before any view reference is stored.
        super(_bindingComponent, _root, _localFieldCount);
        this.flowLayoutPrice = flowLayoutPrice;
        this.imgViewProductImage = imgViewProductImage;
        this.imgViewProductImagePb = imgViewProductImagePb;
        this.itemAvailabilityTextView = itemAvailabilityTextView;
        this.itemDiscountLableTextview = itemDiscountLableTextview;
        this.layoutUserImage = layoutUserImage;
        this.linearLayoutPrice = linearLayoutPrice;
        this.linearSizeQty = linearSizeQty;
        this.productActionItemDivider = productActionItemDivider;
        this.productActionItemDivider1 = productActionItemDivider1;
        this.productItemAddtocartMinus = productItemAddtocartMinus;
        this.productItemAddtocartPlus = productItemAddtocartPlus;
        this.productItemAddtocartRelativeLayout = productItemAddtocartRelativeLayout;
        this.productItemAddtocartTotalQuantity = productItemAddtocartTotalQuantity;
        this.shippingChargesShoppingCartNameTextview = shippingChargesShoppingCartNameTextview;
        this.shippingChargesShoppingCartRelativeLayout = shippingChargesShoppingCartRelativeLayout;
        this.shippingChargesShoppingCartValueTextview = shippingChargesShoppingCartValueTextview;
        this.shoppingCartBorderView = shoppingCartBorderView;
        this.shoppingCartItemSoldOutFavTextview = shoppingCartItemSoldOutFavTextview;
        this.shoppingCartItemSoldOutRelativeLayout = shoppingCartItemSoldOutRelativeLayout;
        this.shoppingCartItemSoldOutRemoveTextview = shoppingCartItemSoldOutRemoveTextview;
        this.shoppingCartItemVariantOption1 = shoppingCartItemVariantOption1;
        this.shoppingCartItemVariantOption2 = shoppingCartItemVariantOption2;
        this.shoppingCartItemVariantOption3 = shoppingCartItemVariantOption3;
        this.tvSubscriptionString = tvSubscriptionString;
        this.txtDiscountPercent = txtDiscountPercent;
        this.txtItemQtyValue = txtItemQtyValue;
        this.txtPriceDiscounted = txtPriceDiscounted;
        this.txtPriceMrp = txtPriceMrp;
        this.txtviewProductName = txtviewProductName;
    }

    /**
     * Uses the library's default component, so the caller only chooses the parent and whether to
     * attach to it, as with LayoutInflater.
     */
    public static ShoppingCartItemBinding2 inflate(LayoutInflater inflater
        , ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ShoppingCartItemBinding2 inflate(LayoutInflater inflater
        , ViewGroup root, boolean attachToRoot, Object component) {
        // The return type drives the inferred cast, so the binding created for
        // shopping_cart_item_36 must extend this class.
        return ViewDataBinding.inflateInternal(inflater, R.layout.shopping_cart_item_36, root, attachToRoot, component);
    }

    // The cart adapter reads the row's views under these shorter names.
    public ImageView getProductImageView() { return imgViewProductImage; }
    /**
     * The progress view and the image above share layoutUserImage as their parent in the layout.
     */
    public DotProgressBar getProductImageProgress() { return imgViewProductImagePb; }
    public TextView getProductNameTextView() { return txtviewProductName; }
    /**
     * Only options 1 and 2 have getters. Option 3 is still reachable through its public field.
     */
    public TextView getVariantOption1TextView() { return shoppingCartItemVariantOption1; }
    public TextView getVariantOption2TextView() { return shoppingCartItemVariantOption2; }
    /**
     * The discount percent, discounted price and txtPriceMrp views sit together inside
     * flowLayoutPrice.
     */
    public TextView getDiscountPercentTextView() { return txtDiscountPercent; }
    public TextView getDiscountedPriceTextView() { return txtPriceDiscounted; }
    public TextView getMrpPriceTextView() { return txtPriceMrp; }
    /**
     * The layout and its value text view are returned separately, so the caller can hide the whole
     * row or only change the amount.
     */
    public RelativeLayout getShippingChargesLayout() { return shippingChargesShoppingCartRelativeLayout; }
    public TextView getShippingChargesValueTextView() { return shippingChargesShoppingCartValueTextview; }
    public TextView getItemDiscountLabelTextView() { return itemDiscountLableTextview; }
    /**
     * The minus, plus and quantity views that follow are children of this layout. The EditText
     * quantity is distinct from the plain TextView quantity that getItemQtyTextView returns.
     */
    public RelativeLayout getAddToCartLayout() { return productItemAddtocartRelativeLayout; }
    public TextView getItemQtyTextView() { return txtItemQtyValue; }
    public ImageView getAddToCartMinusImageView() { return productItemAddtocartMinus; }
    public ImageView getAddToCartPlusImageView() { return productItemAddtocartPlus; }
    public EditText getAddToCartTotalQuantityEditText() { return productItemAddtocartTotalQuantity; }
    /**
     * The sold-out container and its two text actions are exposed together, so a caller can show
     * the container and wire both actions.
     */
    public RelativeLayout getSoldOutLayout() { return shoppingCartItemSoldOutRelativeLayout; }
    public TextView getSoldOutFavTextView() { return shoppingCartItemSoldOutFavTextview; }
    public TextView getSoldOutRemoveTextView() { return shoppingCartItemSoldOutRemoveTextview; }
    public TextView getSubscriptionTextView() { return tvSubscriptionString; }
    /**
     * Returns the row's root from getRoot(), not any stored field, so it covers the whole item
     * including the border view.
     */
    public View getItemContentLayout() { return getRoot(); }

}
