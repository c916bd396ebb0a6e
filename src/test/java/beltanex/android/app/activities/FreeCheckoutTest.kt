package beltanex.android.app.activities

import beltanex.android.app.ScreenTestSupport.awaitText
import beltanex.android.app.ScreenTestSupport.nextScreen
import beltanex.android.app.ScreenTestSupport.open
import beltanex.android.app.ScreenTestSupport.startApp
import beltanex.android.app.activities.CheckoutTestSupport.address
import beltanex.android.app.activities.CheckoutTestSupport.checkoutFromCart
import beltanex.android.app.activities.CheckoutTestSupport.cart
import beltanex.android.app.activities.CheckoutTestSupport.pay
import beltanex.android.app.cart.CartTestSupport.coupon
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer
import java.math.BigDecimal

/** An order with nothing to pay is placed without a card, and its order page follows as after a card payment and resets the cart. */
@RunWith(RobolectricTestRunner::class)
class FreeCheckoutTest {
    companion object {
        lateinit var server: StandInServer

        @BeforeClass @JvmStatic fun start() { server = StandInServer.start() }
        @AfterClass @JvmStatic fun stop() { server.stop() }
    }

    @Test
    fun aCouponTakingTheWholeTotalPlacesTheOrderFree() {
        // Two jackets (160.00) ship free, and the staff code given in the cart takes the lines to nothing
        val main = startApp()
        val checkout = checkoutFromCart(main, "Denim Jacket", "Denim Jacket") { coupon(it, "STAFF100") }
        address(checkout, "free@example.com")
        pay(checkout)
        val orderPage = open(nextScreen(checkout)) as OnePageCheckoutActivity

        val order = server.state().orders.values.single { "free@example.com" == it.email }
        assertEquals("STAFF100", order.discountCode)
        assertEquals(BigDecimal("0.00"), order.total().setScale(2))
        assertEquals(0, server.requests().count { it.body?.contains("checkoutCompleteWith") == true })
        // Once the order page (which resets the cart) thanks the buyer, the next cart opens without the order's coupon
        awaitText(orderPage, "Thank you Bo Ray!")
        cart(main, "Canvas Tote")
    }
}
