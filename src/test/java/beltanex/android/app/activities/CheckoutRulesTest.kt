package beltanex.android.app.activities

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import beltanex.android.app.R
import beltanex.android.app.activities.CheckoutTestSupport.click
import beltanex.android.app.activities.CheckoutTestSupport.fillCart
import beltanex.android.app.activities.CheckoutTestSupport.openCheckout
import beltanex.android.app.activities.CheckoutTestSupport.storeInit
import beltanex.android.app.activities.CheckoutTestSupport.waitUntil
import beltanex.android.app.fragments.AddressFragment2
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

    private fun fill(root: View, id: Int, text: String) = root.findViewById<EditText>(id).setText(text)

    /** A shipping address given in the address sheet, and the rate the shop answers with. */
    private fun address(activity: SinglePageCheckoutActivity, email: String) {
        val sdk = SDKUtility.getInstance(activity)
        click(activity.findViewById(R.id.address_shipping_selected_address_add_imageView))
        val address = activity.supportFragmentManager.fragments.filterIsInstance<AddressFragment2>().last().requireView()
        fill(address, R.id.address_email, email)
        fill(address, R.id.address_first_name, "Bo")
        fill(address, R.id.address_last_name, "Ray")
        fill(address, R.id.address_line1, "2 Oak St")
        fill(address, R.id.address_city, "Springfield")
        fill(address, R.id.address_zip, "90001")
        fill(address, R.id.address_province, "CA")
        fill(address, R.id.address_country, "US")
        click(address.findViewById(R.id.address_save))
        waitUntil("a shipping rate on the checkout") { sdk.checkoutNew?.shippingLine != null && activity.findViewById<View>(R.id.checkout_confirm_button).isEnabled }
    }

    /** A finger on the pay button, which acts on touch. */
    private fun pay(activity: SinglePageCheckoutActivity) {
        activity.findViewById<View>(R.id.checkout_confirm_button).dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        CheckoutTestSupport.idle()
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

        click(activity.findViewById(R.id.layout_coupon_code))
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.editTxt_offer).setText("STAFF100")
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_offer))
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
        val card = sheet.requireView()
        fill(card, R.id.card_number, "4242 4242 4242 4241")
        fill(card, R.id.card_first_name, "Ana")
        fill(card, R.id.card_last_name, "Lee")
        fill(card, R.id.card_expiry_month, "12")
        fill(card, R.id.card_expiry_year, "2099")
        fill(card, R.id.card_cvv, "123")
        click(card.findViewById(R.id.card_save))

        assertEquals(activity.getString(R.string.invalid_card_number), card.findViewById<TextInputLayout>(R.id.card_number_layout).error.toString())
        assertTrue(sheet.isAdded)
        assertFalse(activity.findViewById<TextView>(R.id.saved_card_number_textview).text.endsWith("4241"))
        assertEquals(0, paymentsSent())
    }
}
