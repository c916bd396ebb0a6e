/*
 * Passes the availability request to the network repository's cart-item check and returns its flag
 * and string list unchanged.
 */
package ecommerce.privaza.shopify.common

import ecommerce.privaza.shopify.search.CartAvailabilityRequest

internal suspend fun CartService.fetchLocalDeliverySlots(
    cartLocalDeliveryHandler: CartAvailabilityRequest
): Pair<Boolean, ArrayList<String>> {
    return networkRepository.checkCartItems(cartLocalDeliveryHandler)
}
