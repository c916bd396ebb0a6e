/*
 * Empties the locally stored cart through the database repository.
 */
package ecommerce.privaza.shopify.common

internal suspend fun CartService.clearDbCart() {
    dbRepository.clearCart()
}
