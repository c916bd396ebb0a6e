package beltanex.android.app.fragments

import android.content.Context
import ecommerce.privaza.shopify.buy3.model.CartModel
import ecommerce.privaza.shopify.common.SDKUtility
import io.reactivex.observers.DisposableObserver
import privaza.android.baselib.cart.ShoppingCartStore
import privaza.android.baselib.model.ConfigModel

class OrderConfirmationFragment {

    /**
     * Any emitted item must be a ConfigModel or the cast in onNext throws; errors and completion
     * are ignored.
     */
    class ConfigSubscriber internal constructor() : DisposableObserver<Any>() {

        override fun onComplete() {}
        override fun onError(e: Throwable) {}

        override fun onNext(o: Any) {
            onConfigReceived(o as ConfigModel)
        }

        private fun onConfigReceived(configModel: ConfigModel) {
        }
    }

    /**
     * Inner class, so the activity used below must come from the enclosing instance.
     */
    inner class CartEmptySubscriber internal constructor() : DisposableObserver<Any>() {

        override fun onComplete() {
        }

        override fun onError(e: Throwable) {

        }

        override fun onNext(configModel: Any) {
            clearCartIfEmpty(configModel as ConfigModel)
        }

        /**
         * A null list is treated the same as an empty cart; the local discount is cleared together
         * with the cart so no discount outlives it.
         */
        private fun clearCartIfEmpty(configModel: ConfigModel) {
            val cartItems = ShoppingCartStore.getInstance(activity as Context).cartItems
            if (cartItems == null || cartItems.size == 0) {
                CartModel.clearCart()
                SDKUtility.getInstance(activity as Context).setLocalDiscount(null)
            }
        }

    }

    /**
     * Same behaviour as CartEmptySubscriber, kept as a separate observer type.
     */
    inner class CartEmptySubscriberSecond internal constructor() : DisposableObserver<Any>() {

        override fun onComplete() {
        }

        override fun onError(e: Throwable) {

        }

        override fun onNext(configModel: Any) {
            clearCartIfEmpty(configModel as ConfigModel)
        }

        private fun clearCartIfEmpty(configModel: ConfigModel) {
            val cartItems = ShoppingCartStore.getInstance(activity as Context).cartItems
            if (cartItems == null || cartItems.size == 0) {
                CartModel.clearCart()
                SDKUtility.getInstance(activity as Context).setLocalDiscount(null)
            }
        }


    }
}
