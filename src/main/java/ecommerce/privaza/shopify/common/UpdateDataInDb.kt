/*
 * Updates the stored row of each cart line item, in the same way that addDataToDbInserts inserts
 * rows.
 */
package ecommerce.privaza.shopify.common

import ecommerce.privaza.shopify.buy3.model.CartModel

internal suspend fun CartService.updateDataInDb(
    cart: CartModel,
    localQuantityMap: HashMap<String, Int>
) {
    // An empty lineItems list leaves the database untouched.
    for (model in cart.lineItems) {
        val customAttributesList =
            removeDefaultAttributes(model)
        dbRepository.updateCartItem(
            model, localQuantityMap, customAttributesList
        )
    }
}
