/*
 * Kinds of checkout failure, plus None, carried by CheckoutResult.
 */
package beltanex.android.app.cart

enum class CheckoutError {
    UN_SYNCED_ITEM_AVAILABLE,
    OUT_OF_STOCK_ITEM_AVAILABLE,
    ZERO_QUANTITY_PRESENT,
    CHECKOUT_ERROR,
    None
}
