/*
 * Callbacks the cart's pieces raise to the cart screen that hosts them. CouponDialogFragment uses
 * performHapticFeedbackOnView and applyCouponCode. Other members report totals, item quantity
 * changes and removals, coupons, order attributes and navigation.
 */
package beltanex.android.app.cart

import android.view.View
import ecommerce.plobalapps.shopify.cart.WebViewComplexCartUpdate
import beltanex.android.app.binding.ShoppingCartFooterBinding
import beltanex.android.app.binding.ShoppingCartIntegrationsBinding
import org.json.JSONObject
import privaza.android.baselib.callback.TaskCallback
import privaza.android.baselib.model.ShoppingCartItem
import java.util.LinkedHashMap

interface ShoppingCartListener {
    fun onTotalsRendered(orderTotal: Float, footerBinding: ShoppingCartFooterBinding)
    fun onTotalClicked(orderTotal: Float)
    /**
     * Callers that omit isStrong get the lighter feedback.
     */
    fun performHapticFeedbackOnView(view: View, isStrong: Boolean = false)
    fun onProductUpdated(update: WebViewComplexCartUpdate, shouldOpenCartFront: Boolean)
    fun showMessageToast(message: String)
    /**
     * position defaults to -1 and source to FROM_USER_ACTION when callers leave them out.
     */
    fun showNoInternetPopup(
        title: String, message: String,
        item: ShoppingCartItem, position: Int = -1,
        source: String = "FROM_USER_ACTION",
        isDismissible: Boolean = true)
    fun addVariantToCart(
        variantId: String,
        customAttributes: LinkedHashMap<String, String>,
        quantity: Int,
        productType: String,
        isSync: Boolean
    )

    fun showWidgetMessage(type: String, messageJson: JSONObject, message: String)
    fun onOrderAttributesChanged(source: String, callback: TaskCallback?)
    fun bindIntegrations(binding: ShoppingCartIntegrationsBinding)
    fun confirmRemoveCoupon(confirmMessage: String)
    fun openInAppPage(featureDetails : JSONObject)
    fun onRemoveItem(item: ShoppingCartItem)
    fun onItemQuantityChanged(item: ShoppingCartItem, newQuantity: Int, message: String, shouldOpenCartFront: Boolean)
    fun onLoadingChanged(isLoading: Boolean)
    fun onPlaceOrderRequested()
    fun openProductPage(item: ShoppingCartItem)
    fun openCouponDialog()
    /**
     * The coupon sheet calls this after entering its loading state. It stays locked until
     * showCouponError or dismissOnSuccess is called on it.
     */
    fun applyCouponCode(code: String)
    fun onErrorShown(message: String)
}
