package beltanex.android.app.activities

import android.widget.TextView
import beltanex.android.app.R
import beltanex.android.app.activities.CheckoutTestSupport.address
import beltanex.android.app.activities.CheckoutTestSupport.card
import beltanex.android.app.activities.CheckoutTestSupport.enterCode
import beltanex.android.app.activities.CheckoutTestSupport.fillCart
import beltanex.android.app.activities.CheckoutTestSupport.openCheckout
import beltanex.android.app.activities.CheckoutTestSupport.pay
import beltanex.android.app.activities.CheckoutTestSupport.storeInit
import beltanex.android.app.activities.CheckoutTestSupport.waitUntil
import beltanex.android.app.fragments.PaymentDetailsFragment
import com.google.android.material.textfield.TextInputLayout
import ecommerce.privaza.shopify.common.SDKUtility
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import java.math.BigDecimal

/** The checkout's rules: an order with nothing to pay completes without a card, and a card number that fails the check is never sent. */
@RunWith(RobolectricTestRunner::class)
class CheckoutRulesTest {
    companion object {
        lateinit var server: StandInServer

        @BeforeClass @JvmStatic fun start() { server = StandInServer.start() }
        @AfterClass @JvmStatic fun stop() { server.stop() }
    }

    private fun paymentsSent() = server.requests("/sessions").size + server.requests().count { it.body?.contains("checkoutCompleteWith") == true }

    @Test
    fun wholeTotalOffCompletesTheOrderFree() {
        storeInit(server)
        // Two jackets (160.00) ship free and the staff code takes the lines to nothing.
        fillCart(Triple("1002", "2011", 2))
        val activity = openCheckout("credit_card", 160f).get()
        val sdk = SDKUtility.getInstance(activity)
        address(activity, "free@example.com")

        enterCode(activity, R.id.layout_coupon_code, "STAFF100")
        waitUntil("nothing left to pay") { sdk.checkoutNew.totalPrice.signum() == 0 && !ShadowDialog.getLatestDialog().isShowing }

        pay(activity)
        waitUntil("the order on the shop") { server.state().orders.values.any { "free@example.com" == it.email } }

        val order = server.state().orders.values.single { "free@example.com" == it.email }
        assertEquals("STAFF100", order.discountCode)
        assertEquals(BigDecimal("0.00"), order.total().setScale(2))
        assertEquals(0, paymentsSent())
    }

    @Test
    fun cardNumberFailingTheCheckShowsItsErrorAndIsNotSent() {
        storeInit(server)
        fillCart(Triple("1004", "2031", 1))
        val activity = openCheckout("credit_card", 15f).get()
        address(activity, "card@example.com")

        pay(activity)
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<PaymentDetailsFragment>().last()
        val form = sheet.requireView()
        card(form, "4242 4242 4242 4241")

        assertEquals(activity.getString(R.string.invalid_card_number), form.findViewById<TextInputLayout>(R.id.card_number_layout).error.toString())
        assertTrue(sheet.isAdded)
        assertFalse(activity.findViewById<TextView>(R.id.saved_card_number_textview).text.endsWith("4241"))
        assertEquals(0, paymentsSent())
    }
}
