package beltanex.android.app.cart

import android.view.View
import ecommerce.plobalapps.shopify.cart.WebViewComplexCartUpdate
import beltanex.android.app.binding.ShoppingCartFooterBinding
import beltanex.android.app.binding.ShoppingCartIntegrationsBinding
import org.json.JSONObject
import privaza.android.baselib.callback.TaskCallback
import privaza.android.baselib.model.ShoppingCartItem
import java.util.LinkedHashMap

/**
 * Callbacks from cart views, dialogs and adapters back to the screen that owns the cart.
 */
interface ShoppingCartListener {
    fun onSheetSlideWithState(slideOffset: Float, binding: ShoppingCartFooterBinding)
    fun onSheetSlide(slideOffset: Float)
    /**
     * Passing true requests the stronger feedback used for errors.
     */
    fun performHapticFeedbackOnView(view: View, isStrong: Boolean = false)
    fun onProductUpdated(update: WebViewComplexCartUpdate, shouldOpenCartFront: Boolean)
    fun onCouponApplied(couponCode: String)
    /**
     * position -1 and the source "FROM_USER_ACTION" are the defaults when the caller passes none.
     */
    fun showNoInternetPopup(
        title: String, message: String,
        item: ShoppingCartItem, position: Int = -1,
        source: String = "FROM_USER_ACTION",
        isDismissible: Boolean = true)
    fun onCartItemsLoaded(
        id: String,
        insuranceProductSku: LinkedHashMap<String, String>,
        itemsCount: Int,
        productsId: String,
        isInsuranceAdded: Boolean
    )

    fun onOrderResponse(id: String, orderResponse: JSONObject, prefix: String)
    fun onPaymentSelected(selectedPaymentGateway: String, callback: TaskCallback?)
    fun onAddressSelected(binding: ShoppingCartIntegrationsBinding)
    fun onCouponRemoved(coupon: String)
    fun onCartJsonLoaded(response : JSONObject)
    fun onItemAdded(item: ShoppingCartItem)
    fun onItemQuantityChanged(item: ShoppingCartItem, newQuantity: Int, message: String, shouldOpenCartFront: Boolean)
    fun onLoadingChanged(isLoading: Boolean)
    fun onCartEmpty()
    fun onItemRemoved(item: ShoppingCartItem)
    fun onCartCleared()
    /**
     * The coupon dialog sends the entered coupon code through this method.
     */
    fun onMessageShown(message: String)
    fun onErrorShown(message: String)
}
