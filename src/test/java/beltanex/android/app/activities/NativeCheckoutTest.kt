package beltanex.android.app.activities

import android.widget.TextView
import androidx.fragment.app.DialogFragment
import beltanex.android.app.R
import beltanex.android.app.activities.CheckoutTestSupport.address
import beltanex.android.app.activities.CheckoutTestSupport.card
import beltanex.android.app.activities.CheckoutTestSupport.click
import beltanex.android.app.activities.CheckoutTestSupport.enterCode
import beltanex.android.app.activities.CheckoutTestSupport.fillCart
import beltanex.android.app.activities.CheckoutTestSupport.openCheckout
import beltanex.android.app.activities.CheckoutTestSupport.pay
import beltanex.android.app.activities.CheckoutTestSupport.storeInit
import beltanex.android.app.activities.CheckoutTestSupport.waitUntil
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

    @Test
    fun addressRateCouponGiftCardAndCardCompleteTheOrder() {
        storeInit(server)
        fillCart(Triple("1001", "2001", 2), Triple("1004", "2031", 1))
        val activity = openCheckout("credit_card", 55f).get()
        val sdk = SDKUtility.getInstance(activity)

        address(activity, "ana@example.com")

        enterCode(activity, R.id.layout_coupon_code, "SAVE10")
        waitUntil("the coupon on the checkout") { sdk.checkoutNew.lineItems.any { it.discountAllocations.isNotEmpty() } && !ShadowDialog.getLatestDialog().isShowing }

        enterCode(activity, R.id.layout_gift_card, "GIFT-0001-ABCD")
        waitUntil("the gift card on the checkout") { sdk.checkoutNew.giftCards.isNotEmpty() }

        click(activity.findViewById(R.id.payment_add_imageView))
        card(sheet<PaymentDetailsFragment>(activity).requireView(), "4242 4242 4242 4242")
        assertEquals("•••• 4242".takeLast(4), activity.findViewById<TextView>(R.id.saved_card_number_textview).text.takeLast(4))

        pay(activity)
        waitUntil("the order page") { shadowOf(activity).peekNextStartedActivity()?.component?.className == OnePageCheckoutActivity::class.java.name }

        val order = server.state().orders.values.single { "ana@example.com" == it.email }
        assertEquals("SAVE10", order.discountCode)
        assertEquals(listOf(2001L, 2031L), order.lines.map { it.variantId })
        assertEquals(BigDecimal("0.00"), BigDecimal(server.state().giftCard("GIFT-0001-ABCD").balance).setScale(2))
        assertEquals("checkout_type_webview", shadowOf(activity).nextStartedActivity.getStringExtra(activity.getString(R.string.type)))
    }
}
