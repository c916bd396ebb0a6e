/*
 * Inserts each line item of the given cart into the local database, one insert per item, with its
 * custom attributes filtered first.
 */
package ecommerce.privaza.shopify.common

import ecommerce.privaza.shopify.buy3.model.CartModel

internal suspend fun CartService.addDataToDbInserts(
    cart: CartModel,
    localQuantityMap: HashMap<String, Int>
) {
    // An empty lineItems list inserts nothing.
    for (model in cart.lineItems) {
        val customAttributesList =
            removeDefaultAttributes(model)
        dbRepository.insertCartItem(model, localQuantityMap, customAttributesList)
    }
}
