package beltanex.android.app.activities

import beltanex.android.app.ScreenTestSupport.alertMessage
import beltanex.android.app.ScreenTestSupport.await
import beltanex.android.app.ScreenTestSupport.findText
import beltanex.android.app.ScreenTestSupport.startApp
import beltanex.android.app.activities.CheckoutTestSupport.address
import beltanex.android.app.activities.CheckoutTestSupport.card
import beltanex.android.app.activities.CheckoutTestSupport.checkoutFromCart
import beltanex.android.app.activities.CheckoutTestSupport.fillCard
import beltanex.android.app.activities.CheckoutTestSupport.pay
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

/** The checkout's card rules: a number failing the check is refused in the card sheet and never sent; a card the shop declines shows the shop's message and places no order. */
@RunWith(RobolectricTestRunner::class)
class CheckoutRulesTest {
    companion object {
        lateinit var server: StandInServer

        @BeforeClass @JvmStatic fun start() { server = StandInServer.start() }
        @AfterClass @JvmStatic fun stop() { server.stop() }
    }

    private fun paymentsSent() = server.requests().count { it.body?.contains("checkoutCompleteWith") == true }

    @Test
    fun aNumberFailingTheCheckIsNotSentAndADeclinedCardIsNotCharged() {
        val checkout = checkoutFromCart(startApp(), "2031" to 1)
        address(checkout, "card@example.com")
        card(checkout, "4242 4242 4242 4241")
        assertNotNull(findText(ShadowDialog.getLatestDialog().window!!.decorView, "The card number is not valid"))
        assertEquals(0, paymentsSent())

        fillCard(checkout, "4000 0000 0000 0002")
        pay(checkout)
        await("the shop's answer") { alertMessage().isNotEmpty() }
        assertEquals("Your card was declined.", alertMessage())
        assertEquals(1, paymentsSent())
        assertTrue(server.state().orders.values.none { "card@example.com" == it.email })
    }
}
