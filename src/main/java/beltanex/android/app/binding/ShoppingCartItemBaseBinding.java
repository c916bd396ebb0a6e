/*
 * Forwards the binding component, root view and observed-field count to ViewDataBinding, and
 * exposes the cart row's root RelativeLayout as a public final field. It is abstract and has no
 * inflate or bind method, so rows are created only through the concrete implementation, which
 * passes every view it mapped in one constructor call.
 */
package beltanex.android.app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;

/**
 * Base of the plain cart row binding; the views arrive in the order its implementation maps them,
 * and only the row root is kept, as the one view the implementation reads back.
 */
public abstract class ShoppingCartItemBaseBinding extends ViewDataBinding {
    public final RelativeLayout shoppingCartItemRootLayout;

    /**
     * The parameter order is the contract with the implementation: shoppingCartItemRootLayout is
     * the ninth view. Two other RelativeLayouts sit in the list, so passing either of them in the
     * ninth position compiles and leaves the field pointing at the wrong view.
     */
    protected ShoppingCartItemBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
            FlowLayout flowLayoutPrice, ImageView imgViewProductImage, DotProgressBar imgViewProductImagePb,
            TextView itemAvailabilityTextview, TextView itemDiscountLableTextview, RelativeLayout layoutUserImage,
            LinearLayout linearLayoutPrice, LinearLayout linearSizeQty, RelativeLayout shoppingCartItemRootLayout,
            TextView shippingChargesShoppingCartNameTextview, RelativeLayout shippingChargesShoppingCartRelativeLayout,
            TextView shippingChargesShoppingCartValueTextview, View shoppingCartBorderView,
            TextView shoppingCartItemVariantOption1, TextView shoppingCartItemVariantOption2,
            TextView shoppingCartItemVariantOption3, TextView tvSubscriptionString, TextView txtDiscountPercent,
            TextView txtItemQtyValue, TextView txtPriceDiscounted, TextView txtPriceDiscountedNew,
            TextView txtPriceMrp, TextView txtQty, TextView txtviewName, TextView txtviewNo,
            TextView txtviewProductName) {
        // _localFieldCount sizes ViewDataBinding's table of observed fields; the implementation
        // decides the value.
        super(_bindingComponent, _root, _localFieldCount);
        this.shoppingCartItemRootLayout = shoppingCartItemRootLayout;
    }
}
