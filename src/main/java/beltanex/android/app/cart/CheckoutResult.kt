/*
 * Pairs optional checkout data with its CheckoutError, and prints both under the label Checkout.
 */
package beltanex.android.app.cart

data class CheckoutResult<out T> constructor(
    val data: T?,
    val checkoutError: CheckoutError
) {
    override fun toString(): String = "Checkout(data=$data, checkoutError=$checkoutError)"
}
