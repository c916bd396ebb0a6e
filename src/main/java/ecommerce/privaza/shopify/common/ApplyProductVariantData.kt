/*
 * Sets a shopping cart item's product from a lookup by its variant id, attributes, quantity and
 * the line's product type.
 */
package ecommerce.privaza.shopify.common

import ecommerce.privaza.shopify.buy3.model.CartLineItem
import privaza.android.baselib.model.ShoppingCartItem

suspend fun CartService.applyProductVariantData(
    shoppingCartItem: ShoppingCartItem, cartLineItem: CartLineItem
): Unit? {
    // If the lookup returns null, the let is skipped, so the item keeps its current product and
    // the function returns null; otherwise it returns Unit.
    return fetchProductByVariantId(
        shoppingCartItem.variant_id,
        shoppingCartItem.customAttributes,
        shoppingCartItem.quantity,
        cartLineItem.productType
    )?.let {
        shoppingCartItem.product = it.product
    }

}
