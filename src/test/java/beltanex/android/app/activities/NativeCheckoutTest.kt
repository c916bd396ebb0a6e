package beltanex.android.app.activities

import beltanex.android.app.ScreenTestSupport.awaitText
import beltanex.android.app.ScreenTestSupport.layOut
import beltanex.android.app.ScreenTestSupport.nextScreen
import beltanex.android.app.ScreenTestSupport.startApp
import beltanex.android.app.activities.CheckoutTestSupport.address
import beltanex.android.app.activities.CheckoutTestSupport.card
import beltanex.android.app.activities.CheckoutTestSupport.checkoutFromCart
import beltanex.android.app.activities.CheckoutTestSupport.enterCode
import beltanex.android.app.activities.CheckoutTestSupport.pay
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer
import java.math.BigDecimal

/** The cart's Checkout opens the single-page checkout, where a guest's address, rate, coupon, gift card and card become an order on the shop. */
@RunWith(RobolectricTestRunner::class)
class NativeCheckoutTest {
    companion object {
        lateinit var server: StandInServer

        @BeforeClass @JvmStatic fun start() { server = StandInServer.start() }
        @AfterClass @JvmStatic fun stop() { server.stop() }
    }

    @Test
    fun addressRateCouponGiftCardAndCardPlaceTheOrder() {
        val checkout = checkoutFromCart(startApp(), "2001" to 2, "2031" to 1)
        address(checkout, "ana@example.com")
        enterCode(checkout, "Apply coupon", "SAVE10")
        // The applied code, and what it saves beneath it
        layOut(checkout.window.decorView)
        assertTrue(awaitText(checkout, "You saved $5.50").top >= awaitText(checkout, "SAVE10 Discount applied").bottom)
        enterCode(checkout, "Apply gift card", "GIFT-0001-ABCD")
        card(checkout, "4242 4242 4242 4242")
        pay(checkout)
        assertEquals(OnePageCheckoutActivity::class.java.name, nextScreen(checkout).component!!.className)

        val order = server.state().orders.values.single { "ana@example.com" == it.email }
        assertEquals(listOf(2001L, 2031L), order.lines.map { it.variantId })
        assertEquals("2 Oak St", order.shippingAddress.address1)
        assertEquals("California", order.shippingAddress.province)
        assertEquals(BigDecimal("5.00"), order.shipping)
        assertEquals("SAVE10", order.discountCode)
        assertEquals(BigDecimal("0.00"), BigDecimal(server.state().giftCard("GIFT-0001-ABCD").balance).setScale(2))
    }
}
