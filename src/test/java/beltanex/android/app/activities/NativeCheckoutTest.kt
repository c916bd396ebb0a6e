package beltanex.android.app.activities

import android.os.SystemClock
import android.view.MotionEvent
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import beltanex.android.app.R
import beltanex.android.app.activities.CheckoutTestSupport.click
import beltanex.android.app.activities.CheckoutTestSupport.fillCart
import beltanex.android.app.activities.CheckoutTestSupport.openCheckout
import beltanex.android.app.activities.CheckoutTestSupport.storeInit
import beltanex.android.app.activities.CheckoutTestSupport.waitUntil
import beltanex.android.app.fragments.AddressFragment2
import beltanex.android.app.fragments.PaymentDetailsFragment
import ecommerce.privaza.shopify.common.SDKUtility
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import java.math.BigDecimal

/** Single-page checkout from a cart of two products: address, rate, coupon, gift card and card make an order on the shop. */
@RunWith(RobolectricTestRunner::class)
class NativeCheckoutTest {
    companion object {
        lateinit var server: StandInServer

        @BeforeClass @JvmStatic fun start() { server = StandInServer.start() }
        @AfterClass @JvmStatic fun stop() { server.stop() }
    }

    private inline fun <reified T : DialogFragment> sheet(activity: SinglePageCheckoutActivity): T =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().last()

    private fun fill(root: android.view.View, id: Int, text: String) = root.findViewById<EditText>(id).setText(text)

    @Test
    fun addressRateCouponGiftCardAndCardCompleteTheOrder() {
        storeInit(server)
        fillCart(Triple("1001", "2001", 2), Triple("1004", "2031", 1))
        val activity = openCheckout("credit_card", 55f).get()
        val sdk = SDKUtility.getInstance(activity)

        click(activity.findViewById(R.id.address_shipping_selected_address_add_imageView))
        val address = sheet<AddressFragment2>(activity).requireView()
        fill(address, R.id.address_email, "ana@example.com")
        fill(address, R.id.address_first_name, "Ana")
        fill(address, R.id.address_last_name, "Lee")
        fill(address, R.id.address_line1, "1 Main St")
        fill(address, R.id.address_city, "Springfield")
        fill(address, R.id.address_zip, "90001")
        fill(address, R.id.address_province, "CA")
        fill(address, R.id.address_country, "US")
        click(address.findViewById(R.id.address_save))
        waitUntil("a shipping rate on the checkout") { sdk.checkoutNew?.shippingLine != null && activity.findViewById<android.view.View>(R.id.checkout_confirm_button).isEnabled }

        click(activity.findViewById(R.id.layout_coupon_code))
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.editTxt_offer).setText("SAVE10")
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_offer))
        waitUntil("the coupon on the checkout") { sdk.checkoutNew.lineItems.any { it.discountAllocations.isNotEmpty() } && !ShadowDialog.getLatestDialog().isShowing }

        click(activity.findViewById(R.id.layout_gift_card))
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.editTxt_offer).setText("GIFT-0001-ABCD")
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_offer))
        waitUntil("the gift card on the checkout") { sdk.checkoutNew.giftCards.isNotEmpty() }

        click(activity.findViewById(R.id.payment_add_imageView))
        val card = sheet<PaymentDetailsFragment>(activity).requireView()
        fill(card, R.id.card_number, "4242 4242 4242 4242")
        fill(card, R.id.card_first_name, "Ana")
        fill(card, R.id.card_last_name, "Lee")
        fill(card, R.id.card_expiry_month, "12")
        fill(card, R.id.card_expiry_year, "2099")
        fill(card, R.id.card_cvv, "123")
        click(card.findViewById(R.id.card_save))
        assertEquals("•••• 4242".takeLast(4), activity.findViewById<TextView>(R.id.saved_card_number_textview).text.takeLast(4))

        val pay = activity.findViewById<android.view.View>(R.id.checkout_confirm_button)
        pay.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        waitUntil("the order page") { shadowOf(activity).peekNextStartedActivity()?.component?.className == OnePageCheckoutActivity::class.java.name }

        val order = server.state().orders.values.single { "ana@example.com" == it.email }
        assertEquals("SAVE10", order.discountCode)
        assertEquals(listOf(2001L, 2031L), order.lines.map { it.variantId })
        assertEquals(BigDecimal("0.00"), BigDecimal(server.state().giftCard("GIFT-0001-ABCD").balance).setScale(2))
        assertEquals("checkout_type_webview", shadowOf(activity).nextStartedActivity.getStringExtra(activity.getString(R.string.type)))
    }
}
