package beltanex.android.app.activities

import beltanex.android.app.ScreenTestSupport.awaitText
import beltanex.android.app.ScreenTestSupport.nextScreen
import beltanex.android.app.ScreenTestSupport.signIn
import beltanex.android.app.ScreenTestSupport.startApp
import beltanex.android.app.activities.CheckoutTestSupport.card
import beltanex.android.app.activities.CheckoutTestSupport.checkoutFromCart
import beltanex.android.app.activities.CheckoutTestSupport.pay
import beltanex.android.app.cart.CartTestSupport.coupon
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

/** A signed-in customer's checkout is made for the customer's email and default address, carries the cart's coupon, and is paid by card. */
@RunWith(RobolectricTestRunner::class)
class CustomerCheckoutTest {
    companion object {
        lateinit var server: StandInServer

        @BeforeClass @JvmStatic fun start() { server = StandInServer.start() }
        @AfterClass @JvmStatic fun stop() { server.stop() }
    }

    @Test
    fun theCustomersCheckoutTakesTheCartCouponAndIsPaidByCard() {
        val main = startApp()
        signIn("jane@example.com", "secret123")
        val checkout = checkoutFromCart(main, "Classic Tee", "Classic Tee") { coupon(it, "SAVE10") }
        awaitText(checkout, "Standard") // the checkout made for the customer's default address, with the shop's first rate
        card(checkout, "4242 4242 4242 4242")
        pay(checkout)
        assertEquals(OnePageCheckoutActivity::class.java.name, nextScreen(checkout).component!!.className)

        val order = server.state().orders.values.maxByOrNull { it.number }!!
        assertEquals("jane@example.com", order.email)
        assertEquals(listOf(2001L), order.lines.map { it.variantId })
        assertEquals("1 Main St", order.shippingAddress.address1)
        assertEquals("SAVE10", order.discountCode)
        assertEquals(server.state().customerByEmail("jane@example.com").id, order.customerId)
    }
}
