package ecommerce.privaza.shopify.common

import ecommerce.privaza.shopify.AppResourceIds
import privaza.android.baselib.model.ShoppingCartItem

/**
 * Dispatches on operation id; any unrecognised id returns null without touching the database.
 */
internal suspend fun CartService.performDbOperation(
    operation: Int,
    shoppingCartItem: ShoppingCartItem,
    quantity: Int
): String? {
    return when (operation) {
        AppResourceIds.StringIds.updateCartTag, AppResourceIds.StringIds.cartUpdateOperation -> {
            // The existing quantity is read before adding, and addCartItem receives it; a null
            // result throws at the !! below.
            val existingQuantity = dbRepository.getCartItemQuantity(shoppingCartItem)
            dbRepository.addCartItem(
                shoppingCartItem, quantity, shoppingCartItem.selling_plan_id, existingQuantity!!
            )
        }

        AppResourceIds.StringIds.addToCartTag -> dbRepository.getCartItemKey(shoppingCartItem)
        AppResourceIds.StringIds.removeFromCartTag -> dbRepository.removeCartItem(shoppingCartItem)
        else -> null
    }
}
