/*
 * Takes one cart item's discount title, from its first line-details entry or else an empty string,
 * and passes it with the item and the cart to CartHelper.removeItem.
 */
package beltanex.android.app.cart

import privaza.android.baselib.cart.CartHelper
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.ShoppingCartItem

class SingleItemDiscountApplier(
    private val item: ShoppingCartItem,
    private val cart: LocalCart
) {
    fun applyDiscount() {
        val discountTitle = if (item.cartLineDetailsModel != null && item.cartLineDetailsModel.size > 0)
            item.cartLineDetailsModel[0].discountTile
        else ""
        CartHelper.removeItem(cart, item, discountTitle)
    }
}
