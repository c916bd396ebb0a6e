package beltanex.android.app.cart

import ecommerce.privaza.shopify.buy3.model.CartModel
import privaza.android.baselib.listeners.TaskCallback

// Applies the locally stored discount code to the cart, or clears the cart discount
// when the stored code is not applicable.
class DiscountApplyListener(private val fragment: ShoppingCartFragment) : TaskCallback {

    /**
     * With a stored code, an applicable one is re-sent unless the cart already holds it, and a
     * non-applicable one clears the cart discount; with none, the cart discount is cleared.
     */
    override fun onTaskCompleted(response: Any?) {
        fragment.sdkUtility?.localDiscount?.let {
            if (fragment.sdkUtility!!.localDiscount.applicable) {
                val discount = CartModel.discount
                // The code match ignores case, so a stored code differing only in case counts as
                // already applied.
                if ((discount?.applicable ?: false) && discount!!.code.equals(fragment.sdkUtility!!.localDiscount.code, true)) {
                    // The same code is already applied to the cart
                } else {
                    ShoppingCartFragment.setCartReloaded(fragment, false)
                    fragment.applyCouponCode(fragment.sdkUtility!!.localDiscount.code)
                }
            } else if (!fragment.sdkUtility!!.localDiscount.applicable) {
                CartModel.clearDiscount()
                fragment.onLoadingChanged(true)
            }
        } ?: run {
            // A cart discount with an empty code is left in place; a null discount or one with a
            // code is cleared.
            val cartDisc = CartModel.discount
            if (cartDisc != null && cartDisc.code.isEmpty()) {
                // An empty cart discount code leaves the cart as it is
            } else {
                CartModel.clearDiscount()
                fragment.onLoadingChanged(true)
            }
        }
    }

    override fun onTaskFailed(response: Any?) {
        ShoppingCartFragment.hideCartLoading(fragment)
    }

}
