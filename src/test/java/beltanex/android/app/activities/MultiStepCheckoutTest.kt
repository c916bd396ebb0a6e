package beltanex.android.app.activities

import android.view.View
import android.widget.EditText
import beltanex.android.app.R
import beltanex.android.app.ScreenTestSupport.await
import beltanex.android.app.ScreenTestSupport.awaitText
import beltanex.android.app.ScreenTestSupport.nextScreen
import beltanex.android.app.ScreenTestSupport.open
import beltanex.android.app.ScreenTestSupport.openFeature
import beltanex.android.app.ScreenTestSupport.signIn
import beltanex.android.app.ScreenTestSupport.startApp
import beltanex.android.app.ScreenTestSupport.tapRow
import beltanex.android.app.activities.CheckoutTestSupport.checkoutFromCart
import beltanex.android.app.activities.CheckoutTestSupport.fillAddress
import beltanex.android.app.activities.CheckoutTestSupport.fillCard
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer
import java.math.BigDecimal

/** With the store's native checkout off, the cart's Checkout opens the multi-step checkout, which a signed-in guest or customer goes through to an order. */
@RunWith(RobolectricTestRunner::class)
class MultiStepCheckoutTest {
    companion object {
        lateinit var server: StandInServer

        @BeforeClass @JvmStatic fun start() { server = StandInServer.start() }
        @AfterClass @JvmStatic fun stop() { server.stop() }
    }

    @Test
    fun aGuestGoesThroughShippingSummaryAndPaymentToAnOrder() {
        server.state().nativeCheckout = false
        val main = startApp()
        // Signed in as a guest: the account's Sign in, Checkout as guest, the email
        val account = openFeature(main, "Account")
        tapRow(awaitText(account, "Sign in"))
        val login = open(nextScreen(account))
        awaitText(login, "Checkout as guest").performClick()
        val guest = open(nextScreen(login))
        guest.findViewById<EditText>(R.id.editTxt_guest_email).setText("sam@example.com")
        guest.findViewById<View>(R.id.btn_guest_continue).performClick()
        assertTrue(guest.isFinishing)

        val checkout = checkoutFromCart(main, "2031" to 1) as OnePageCheckoutActivity
        awaitText(checkout, "Change address").performClick()
        fillAddress(checkout, null)
        rateSummaryAndCard(checkout)

        val order = server.state().orders.values.single { "sam@example.com" == it.email }
        assertEquals(listOf(2031L), order.lines.map { it.variantId })
        assertEquals(BigDecimal("5.00"), order.shipping)
    }

    @Test
    fun aSignedInCustomerGoesFromTheDefaultAddressToAnOrder() {
        server.state().nativeCheckout = false
        val main = startApp()
        signIn("jane@example.com", "secret123")
        rateSummaryAndCard(checkoutFromCart(main, "2031" to 1) as OnePageCheckoutActivity)
        assertEquals(server.state().customerByEmail("jane@example.com").id, server.state().orders.values.maxByOrNull { it.number }!!.customerId)
    }

    /** The shipping page's first rate, Continue, the summary's Place order, and a card: the order page. */
    private fun rateSummaryAndCard(checkout: OnePageCheckoutActivity) {
        awaitText(checkout, "Standard  $5.00").performClick()
        val next = awaitText(checkout, "Continue")
        await("the rate on the checkout") { next.isEnabled }
        next.performClick()
        awaitText(checkout, "Place order").performClick()
        tapRow(awaitText(checkout, "Credit card"))
        fillCard(checkout, "4242 4242 4242 4242")
        await("the order page") { checkout.supportFragmentManager.findFragmentByTag("checkout_complete_page") != null }
    }
}
