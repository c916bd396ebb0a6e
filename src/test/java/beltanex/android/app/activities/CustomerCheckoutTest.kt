/*
 * Drives the app from launch through sign-in, a cart with a coupon and a card payment, then reads
 * the resulting order back from the StandInServer's state and follows the order page into its
 * details screen. The server is started once for the class in the companion object, and every
 * helper call goes to it, so the assertions compare what the screens sent with what the server
 * recorded. Screens are reached in order: each nextScreen call reads the intent the previous
 * screen started, and open turns it into the next activity.
 */
package beltanex.android.app.activities

import beltanex.android.app.R
import beltanex.android.app.ScreenTestSupport.await
import beltanex.android.app.ScreenTestSupport.awaitText
import beltanex.android.app.ScreenTestSupport.layOut
import beltanex.android.app.ScreenTestSupport.open
import beltanex.android.app.ScreenTestSupport.tap
import beltanex.android.app.ScreenTestSupport.texts
import beltanex.android.app.ScreenTestSupport.nextScreen
import beltanex.android.app.account.AccountTestSupport.signIn
import beltanex.android.app.ScreenTestSupport.startApp
import beltanex.android.app.activities.CheckoutTestSupport.card
import beltanex.android.app.activities.CheckoutTestSupport.checkoutFromCart
import beltanex.android.app.activities.CheckoutTestSupport.pay
import beltanex.android.app.cart.CartTestSupport.coupon
import org.junit.AfterClass
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

/** A signed-in customer's checkout is made for the customer's email and default address, carries the cart's coupon, and is paid by card; the order page opens the order's details. */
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
        signIn(main, "jane@example.com", "secret123")
        val checkout = checkoutFromCart(main, "Classic Tee", "Classic Tee") { coupon(it, "SAVE10") }
        awaitText(checkout, "Standard") // the checkout made for the customer's default address, with the shop's first rate
        card(checkout, "4242 4242 4242 4242")
        pay(checkout)
        val orderPage = open(nextScreen(checkout)) as OnePageCheckoutActivity

        // The order with the highest number is taken, so any earlier order on the class-wide
        // server is passed over.
        val order = server.state().orders.values.maxByOrNull { it.number }!!
        assertEquals("jane@example.com", order.email)
        // Both taps on Classic Tee end in a single line for one variant, so the order holds one
        // entry rather than two.
        assertEquals(listOf(2001L), order.lines.map { it.variantId })
        assertEquals("1 Main St", order.shippingAddress.address1)
        assertEquals("SAVE10", order.discountCode)
        assertEquals(server.state().customerByEmail("jane@example.com").id, order.customerId)
        // The order page's Order details opens the order: its number, lines and total
        await("the order's number") { orderPage.findViewById<TextView>(R.id.txt_order_number).text.endsWith(order.name()) }
        tap(orderPage.findViewById(R.id.btn_order_details))
        val details = open(nextScreen(orderPage))
        awaitText(details, "Order ID: " + order.name())
        layOut(details.window.decorView)
        val shown = texts(details.window.decorView)
        // The total traces as two tees at 40.00, less 10% to 36.00, plus 2.88 tax and 5.00
        // shipping, giving 43.88.
        for (text in listOf("Classic Tee", "$43.88")) assertTrue(shown, shown.contains(text))
    }
}
