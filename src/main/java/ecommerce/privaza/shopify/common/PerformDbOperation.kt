/*
 * Maps an operation id to one database change on a cart item and returns the repository's string
 * result, or null when the id matches no branch.
 */
package ecommerce.privaza.shopify.common

import ecommerce.privaza.shopify.AppResourceIds
import privaza.android.baselib.model.ShoppingCartItem

internal suspend fun CartService.performDbOperation(
    operation: Int,
    shoppingCartItem: ShoppingCartItem,
    quantity: Int
): String? {
    return when (operation) {
        // Both update ids take this path, and it is the only branch that uses the quantity
        // argument.
        AppResourceIds.StringIds.updateCartTag, AppResourceIds.StringIds.cartUpdateOperation -> {
            // The discount allocation is read before updating, and updateCartItemQuantity
            // receives it; a null result throws at the !! below.
            val discountAllocation = dbRepository.getCartItemDiscountAllocation(shoppingCartItem)
            dbRepository.updateCartItemQuantity(
                shoppingCartItem, quantity, shoppingCartItem.selling_plan_id, discountAllocation!!
            )
        }

        // Add and remove act on the item alone and ignore quantity.
        AppResourceIds.StringIds.addToCartTag -> dbRepository.addCartItem(shoppingCartItem)
        AppResourceIds.StringIds.removeFromCartTag -> dbRepository.removeCartItem(shoppingCartItem)
        else -> null
    }
}
