/*
 * Exercises the single-page checkout against one StandInServer shared by all tests in the class,
 * reaching an order through a card, a bank confirmation, the shop's web page or a wallet token.
 * Because the server's request log and orders persist between tests, paymentsSent counts are taken
 * before an action and compared after, and each test finds its order by an email no other test
 * uses. Settings changed on the shared server state are put back in a finally block. Screens
 * follow in order: checkout, bank or shop page, thank-you page, then the order page opened from
 * the next started intent.
 */
package beltanex.android.app.activities

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Messenger
import android.widget.TextView
import beltanex.android.app.R
import beltanex.android.app.ScreenTestSupport.alertMessage
import beltanex.android.app.ScreenTestSupport.await
import beltanex.android.app.ScreenTestSupport.awaitText
import beltanex.android.app.ScreenTestSupport.findText
import beltanex.android.app.ScreenTestSupport.idle
import beltanex.android.app.ScreenTestSupport.layOut
import beltanex.android.app.ScreenTestSupport.nextScreen
import beltanex.android.app.ScreenTestSupport.open
import beltanex.android.app.ScreenTestSupport.shown
import beltanex.android.app.ScreenTestSupport.startApp
import beltanex.android.app.ScreenTestSupport.tap
import beltanex.android.app.ScreenTestSupport.texts
import beltanex.android.app.activities.CheckoutTestSupport.address
import beltanex.android.app.activities.CheckoutTestSupport.card
import beltanex.android.app.activities.CheckoutTestSupport.checkoutFromCart
import beltanex.android.app.activities.CheckoutTestSupport.enterCode
import beltanex.android.app.activities.CheckoutTestSupport.fillCard
import beltanex.android.app.activities.CheckoutTestSupport.pay
import beltanex.android.app.activities.CheckoutTestSupport.payOnTheWebPage
import beltanex.android.app.activities.CheckoutTestSupport.thankYou
import beltanex.android.app.activities.CheckoutTestSupport.web
import beltanex.android.app.activities.CheckoutTestSupport.webPage
import ecommerce.privaza.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.account.PaymentRequest
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.math.BigDecimal
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** The cart's Checkout opens the single-page checkout, where a guest's address, rate, coupon, gift card and card (one the bank asks the buyer to confirm), the shop's web page, or Google Pay's token become an order on the shop. */
@RunWith(RobolectricTestRunner::class)
class NativeCheckoutTest {
    companion object {
        lateinit var server: StandInServer

        @BeforeClass @JvmStatic fun start() { server = StandInServer.start() }
        @AfterClass @JvmStatic fun stop() { server.stop() }
    }

    /**
     * Counts requests whose body contains checkoutCompleteWith, including completions from every
     * earlier test in the class.
     */
    private fun paymentsSent() = server.requests().count { it.body?.contains("checkoutCompleteWith") == true }

    @Test
    fun addressRateCouponGiftCardAndCardPlaceTheOrderThatItsPageShows() {
        val checkout = checkoutFromCart(startApp(), "Classic Tee", "Classic Tee", "Canvas Tote")
        address(checkout, "ana@example.com")
        enterCode(checkout, "Apply coupon", "SAVE10")
        // The applied code, and what it saves beneath it
        layOut(checkout.window.decorView)
        // Saving 5.50 is 10% of the 55.00 cart, two tees at 40.00 and a tote at 15.00; the
        // saving's top must not rise above the code row's bottom.
        assertTrue(awaitText(checkout, "You saved $5.50").top >= awaitText(checkout, "SAVE10 Discount applied").bottom)
        enterCode(checkout, "Apply gift card", "GIFT-0001-ABCD")
        // A number failing the check is refused in the card sheet and never sent; a card the shop declines shows the shop's message and places no order
        val sent = paymentsSent()
        // This number differs from the one that pays only in its last digit, so the card sheet's
        // own check rejects it before any request.
        card(checkout, "4242 4242 4242 4241")
        assertNotNull(findText(ShadowDialog.getLatestDialog().window!!.decorView, "The card number is not valid"))
        fillCard(checkout, "4000 0000 0000 0002")
        pay(checkout)
        await("the shop's answer") { alertMessage().isNotEmpty() }
        assertEquals("Your card was declined.", alertMessage())
        // Only the declined card reached the shop, so exactly one completion request was added.
        assertEquals(sent + 1, paymentsSent())
        assertTrue(server.state().orders.values.none { "ana@example.com" == it.email })

        // A card whose bank asks the buyer: the bank's page opens, and once the buyer confirmed there it leads to the shop's thank-you page and the order page
        card(checkout, "4000 0000 0000 3220")
        // webPage runs the pay tap and hands back the web screen it opened, whose web view's last
        // URL is the bank's page.
        val bank = webPage(checkout) { pay(checkout) }
        val bankPage = URL(shadowOf(web(bank.first)).lastLoadedUrl)
        // No order exists yet: the bank page must be confirmed first, which the next step does by
        // posting to it directly, as the buyer's confirmation would.
        assertTrue(server.state().orders.values.none { "ana@example.com" == it.email })
        (bankPage.openConnection() as HttpURLConnection).run { requestMethod = "POST"; assertTrue(inputStream.reader().readText().contains("Confirmed")) }
        thankYou(checkout, bank)
        val orderPage = open(nextScreen(checkout))
        val order = server.state().orders.values.single { "ana@example.com" == it.email }
        assertEquals(listOf(2001L, 2031L), order.lines.map { it.variantId })
        assertEquals("2 Oak St", order.shippingAddress.address1)
        assertEquals("California", order.shippingAddress.province)
        assertEquals(BigDecimal("5.00"), order.shipping)
        assertEquals("SAVE10", order.discountCode)
        // The gift card's 50.00 is fully used, so its balance drops to 0.00.
        assertEquals(BigDecimal("0.00"), BigDecimal(server.state().giftCard("GIFT-0001-ABCD").balance).setScale(2))
        // The order's page: its number, every line and the labelled amounts
        await("the order's number") { orderPage.findViewById<TextView>(R.id.txt_order_number).text.endsWith(order.name()) }
        layOut(orderPage.window.decorView)
        val shown = texts(orderPage.window.decorView)
        // Subtotal 49.50 is 55.00 less 10%, tax 3.96 is 8% of it, and with 5.00 shipping the 58.46
        // before the gift card becomes 8.46 after its 50.00.
        for (row in listOf("Thank you Bo Ray!", "Subtotal; $49.50", "Shipping; $5.00", "Tax; $3.96", "Gift card; -$50.00", "Total; $8.46"))
            assertTrue(shown, shown.contains(row))
        val lines = shown(orderPage.findViewById(R.id.recycler_line_items))
        assertTrue(lines.toString(), lines.containsAll(listOf("Classic Tee", "S / Black x 2", "$40.00", "Canvas Tote", "x 1", "$15.00")))
    }

    /** A store that takes no card in the app: Place order opens the shop's checkout page, and the order page follows the payment there. */
    @Test
    fun withoutTheCardTheShopsPageTakesThePayment() {
        // The shared server must take no card payments for this test only, so the setting is
        // restored in finally even when an assertion fails.
        server.state().cardPayment = false
        try {
            val checkout = checkoutFromCart(startApp(), "Canvas Tote")
            address(checkout, "web@example.com")
            val sent = paymentsSent()
            val page = webPage(checkout) { pay(checkout) }
            assertEquals(SDKUtility.getInstance(checkout).checkoutNew.webUrl, shadowOf(web(page.first)).lastLoadedUrl)
            val order = payOnTheWebPage(server)
            thankYou(checkout, page)
            val orderPage = open(nextScreen(checkout))
            await("the order's number") { orderPage.findViewById<TextView>(R.id.txt_order_number).text.endsWith(order.name()) }
            assertEquals("web@example.com", order.email)
            assertEquals(listOf(2031L), order.lines.map { it.variantId })
            // The app sent no completion request, because the payment happened on the web page.
            assertEquals(sent, paymentsSent())
        } finally {
            server.state().cardPayment = true
        }
    }

    /** A gift card given before the address is held until the address makes the checkout; the shop's refusal of a wrong one is then shown. The payment row before an address asks for it, and the message's OK leaves the checkout to take it. */
    @Test
    fun aWrongGiftCardGivenBeforeTheAddressIsRefusedOnceTheCheckoutIsMade() {
        val checkout = checkoutFromCart(startApp(), "Canvas Tote")
        idle(Duration.ofSeconds(1)) // the rows take no taps in the screen's first second
        tap(checkout.findViewById(R.id.payment_add_imageView))
        // Before an address there is no checkout yet, so the payment row answers with this message
        // instead of a payment sheet.
        assertEquals("add address", alertMessage())
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE))
        enterCode(checkout, "Apply gift card", "GIFT-9999-NONE")
        // Only once the address makes the checkout is the held gift card sent, so the refusal
        // comes after this step and not after the entry above.
        address(checkout, "wrong@example.com")
        await("the shop's refusal") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Discount code Unable to find a valid discount matching the code entered", ShadowToast.getTextOfLatestToast())
        // The gift card entry is offered again after the refusal.
        awaitText(checkout, "Apply gift card")
    }

    /** Google Pay, a call no screen makes yet: the wallet's token completes the checkout the screen made, and the caller hears of it. */
    @Test
    fun googlePayCompletesTheCheckout() {
        address(checkoutFromCart(startApp(), "Classic Tee"), "pay@example.com")
        var reply: Bundle? = null
        // The Handler runs on the main looper and keeps the reply's data; returning true marks the
        // message as handled.
        PaymentRequest(39, Messenger(Handler(Looper.getMainLooper()) { reply = it.data; true }), RuntimeEnvironment.getApplication(), Bundle()).pay()
        await("the reply") { reply != null }
        // REQUEST_STATUS set to true in the reply is how the caller learns the payment went
        // through.
        assertTrue(reply!!.getBoolean("REQUEST_STATUS"))
        assertEquals(listOf(2001L), server.state().orders.values.single { "pay@example.com" == it.email }.lines.map { it.variantId })
    }
}
