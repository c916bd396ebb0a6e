package beltanex.android.app.activities

import android.view.View
import android.widget.EditText
import beltanex.android.app.R
import beltanex.android.app.ScreenTestSupport.await
import beltanex.android.app.ScreenTestSupport.findText
import beltanex.android.app.ScreenTestSupport.idle
import beltanex.android.app.ScreenTestSupport.layOut
import beltanex.android.app.ScreenTestSupport.nextScreen
import beltanex.android.app.ScreenTestSupport.signIn
import beltanex.android.app.ScreenTestSupport.startApp
import beltanex.android.app.activities.CheckoutTestSupport.address
import beltanex.android.app.activities.CheckoutTestSupport.card
import beltanex.android.app.activities.CheckoutTestSupport.checkoutFromCart
import beltanex.android.app.activities.CheckoutTestSupport.pay
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import java.time.Duration

/** A signed-in customer's checkout is made for the customer's email, carries the cart's coupon, and is paid by card. */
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
        val checkout = checkoutFromCart(main, "2001" to 2) { cart ->
            layOut(cart.window.decorView)
            (findText(cart.window.decorView, "Apply coupon").parent as View).performClick()
            idle(Duration.ZERO)
            val sheet = ShadowDialog.getLatestDialog()
            sheet.findViewById<EditText>(R.id.coupon_input).setText("SAVE10")
            sheet.findViewById<View>(R.id.apply_button).performClick()
            await("the cart's coupon") { !sheet.isShowing }
        }
        address(checkout, null)
        card(checkout, "4242 4242 4242 4242")
        pay(checkout)
        assertEquals(OnePageCheckoutActivity::class.java.name, nextScreen(checkout).component!!.className)

        val order = server.state().orders.values.maxByOrNull { it.number }!!
        assertEquals("jane@example.com", order.email)
        assertEquals(listOf(2001L), order.lines.map { it.variantId })
        assertEquals("SAVE10", order.discountCode)
        assertEquals(server.state().customerByEmail("jane@example.com").id, order.customerId)
    }
}
