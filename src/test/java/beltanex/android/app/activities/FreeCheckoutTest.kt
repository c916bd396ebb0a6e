/*
 * Checks that a gift card covering the whole amount lets the checkout place the order without a
 * card payment. The gift card is entered before the address, so it has to survive the checkout's
 * creation, and the coupon added afterwards changes the amount the card takes. The assertions read
 * the server's order, gift card balance and request log, then the order page's rows, and finally
 * open the cart again.
 */
package beltanex.android.app.activities

import beltanex.android.app.ScreenTestSupport.awaitText
import beltanex.android.app.ScreenTestSupport.layOut
import beltanex.android.app.ScreenTestSupport.texts
import beltanex.android.app.ScreenTestSupport.nextScreen
import beltanex.android.app.ScreenTestSupport.open
import beltanex.android.app.ScreenTestSupport.startApp
import beltanex.android.app.activities.CheckoutTestSupport.address
import beltanex.android.app.activities.CheckoutTestSupport.checkoutFromCart
import beltanex.android.app.activities.CheckoutTestSupport.cart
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

/** An order with nothing left to pay after its gift card is placed without a card, and its order page follows as after a card payment and resets the cart. */
@RunWith(RobolectricTestRunner::class)
class FreeCheckoutTest {
    companion object {
        lateinit var server: StandInServer

        @BeforeClass @JvmStatic fun start() { server = StandInServer.start() }
        @AfterClass @JvmStatic fun stop() { server.stop() }
    }

    @Test
    fun aGiftCardTakingTheWholeTotalPlacesTheOrderFree() {
        // A tote shipped (21.20) is covered by the gift card given before the address, which still covers it, in part, once a code takes 10% off the tote (19.58)
        val main = startApp()
        val checkout = checkoutFromCart(main, "Canvas Tote")
        enterCode(checkout, "Apply gift card", "GIFT-0001-ABCD")
        address(checkout, "free@example.com")
        enterCode(checkout, "Apply coupon", "SAVE10")
        pay(checkout)
        val orderPage = open(nextScreen(checkout)) as OnePageCheckoutActivity

        val order = server.state().orders.values.single { "free@example.com" == it.email }
        assertEquals("SAVE10", order.discountCode)
        // setScale(2) matters because BigDecimal.equals compares scale as well as value; the
        // expected 19.58 is 13.50 for the discounted tote, 1.08 tax and 5.00 shipping.
        assertEquals(BigDecimal("19.58"), order.total().setScale(2))
        // The card's balance after the order is 50.00 less the 19.58 it paid.
        assertEquals(BigDecimal("30.42"), BigDecimal(server.state().giftCard("GIFT-0001-ABCD").balance).setScale(2))
        // No completion request was sent, which shows the order was placed without the card step.
        assertEquals(0, server.requests().count { it.body?.contains("checkoutCompleteWith") == true })
        // Once the order page (which resets the cart) thanks the buyer and shows the gift card's part, the next cart opens
        awaitText(orderPage, "Thank you Bo Ray!")
        layOut(orderPage.window.decorView)
        val shown = texts(orderPage.window.decorView)
        for (row in listOf("Gift card; -$19.58", "Total; $0.00")) assertTrue(shown, shown.contains(row))
        cart(main, "Canvas Tote")
    }
}
