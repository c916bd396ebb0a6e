package beltanex.android.app.activities

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import beltanex.android.app.R
import beltanex.android.app.ScreenTestSupport.await
import beltanex.android.app.ScreenTestSupport.awaitText
import beltanex.android.app.ScreenTestSupport.find
import beltanex.android.app.ScreenTestSupport.idle
import beltanex.android.app.ScreenTestSupport.nextScreen
import beltanex.android.app.ScreenTestSupport.open
import beltanex.android.app.ScreenTestSupport.signIn
import beltanex.android.app.ScreenTestSupport.startApp
import beltanex.android.app.ScreenTestSupport.tapRow
import beltanex.android.app.account.AccountTestSupport.openLogin
import beltanex.android.app.activities.CheckoutTestSupport.checkoutFromCart
import beltanex.android.app.activities.CheckoutTestSupport.fillAddress
import beltanex.android.app.activities.CheckoutTestSupport.fillCard
import ecommerce.privaza.shopify.common.SDKUtility
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.ShopState
import standin.StandInServer
import java.math.BigDecimal
import java.time.Duration

/** With the store's native checkout off, the cart's Checkout opens the multi-step checkout, which a signed-in guest or customer goes through to an order, paid by card or on the shop's web page. */
@RunWith(RobolectricTestRunner::class)
class MultiStepCheckoutTest {
    private lateinit var server: StandInServer

    // A server for each test: the customer's cart, synced across devices, starts empty
    @Before fun start() { server = StandInServer.start(); server.state().nativeCheckout = false }
    @After fun stop() { server.stop() }

    @Test
    fun aGuestGoesThroughShippingSummaryAndPaymentToAnOrder() {
        val main = startApp()
        // Signed in as a guest: the account's Sign in, Checkout as guest, the email; the sign-in screen hands the guest back
        val login = openLogin(main)
        awaitText(login, "Checkout as guest").performClick()
        val guest = open(nextScreen(login))
        guest.findViewById<EditText>(R.id.editTxt_guest_email).setText("sam@example.com")
        guest.findViewById<View>(R.id.btn_guest_continue).performClick()
        assertTrue(guest.isFinishing)
        shadowOf(login).receiveResult(shadowOf(login).nextStartedActivityForResult.intent, Activity.RESULT_OK, shadowOf(guest).resultIntent)
        assertEquals(10, shadowOf(login).resultIntent.getIntExtra("login", 0))

        val checkout = checkoutFromCart(main, "Canvas Tote") as OnePageCheckoutActivity
        awaitText(checkout, "Change address").performClick()
        fillAddress(checkout, null)
        rateAndSummary(checkout)
        tapRow(awaitText(checkout, "Credit card"))
        fillCard(checkout, "4242 4242 4242 4242")
        await("the order page") { checkout.supportFragmentManager.findFragmentByTag("checkout_complete_page") != null }

        val order = server.state().orders.values.single { "sam@example.com" == it.email }
        assertEquals(listOf(2031L), order.lines.map { it.variantId })
        assertEquals(BigDecimal("5.00"), order.shipping)
    }

    @Test
    fun aSignedInCustomerPaysOnTheShopsPageAndTheOrderPageFollows() {
        val main = startApp()
        signIn("jane@example.com", "secret123")
        val checkout = checkoutFromCart(main, "Canvas Tote") as OnePageCheckoutActivity
        rateAndSummary(checkout)
        val (page, started) = webPage(checkout)
        val order = payOnTheWebPage()
        thankYou(page)
        await("the page to close") { page.isFinishing }
        shadowOf(checkout).receiveResult(started.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        await("the order's number") { orderShown(checkout, order) }
        assertEquals(server.state().customerByEmail("jane@example.com").id, order.customerId)
    }

    @Test
    fun aPaymentTheShopHasNotSeenYetIsPolledUntilTheOrderPageShowsIt() {
        // As on a device, where the app's process is named after its package (the work scheduler runs work only there)
        RuntimeEnvironment.getApplication().applicationInfo.processName = RuntimeEnvironment.getApplication().packageName
        val main = startApp()
        signIn("jane@example.com", "secret123")
        val checkout = checkoutFromCart(main, "Canvas Tote") as OnePageCheckoutActivity
        rateAndSummary(checkout)
        val (page, started) = webPage(checkout)
        thankYou(page)
        await("the page to close") { page.isFinishing }
        shadowOf(checkout).receiveResult(started.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        awaitText(checkout, "Your payment is being processed")
        val order = payOnTheWebPage()
        // The poller's back-off (30 s) runs on the wall clock
        val until = System.currentTimeMillis() + 60_000
        while (!orderShown(checkout, order) && System.currentTimeMillis() < until) {
            idle(Duration.ofSeconds(1))
            Thread.sleep(200)
        }
        assertTrue(orderShown(checkout, order))
    }

    private fun orderShown(checkout: Activity, order: ShopState.Order) = checkout.findViewById<TextView>(R.id.txt_order_number)?.text?.endsWith(order.name()) == true

    /** The shipping page's first rate, Continue, and the summary's Place order. */
    private fun rateAndSummary(checkout: OnePageCheckoutActivity) {
        awaitText(checkout, "Standard  $5.00").performClick()
        val next = awaitText(checkout, "Continue")
        await("the rate on the checkout") { next.isEnabled }
        next.performClick()
        awaitText(checkout, "Place order").performClick()
    }

    /** The payment page's other option: the shop's checkout page, which the app opens for it. */
    private fun webPage(checkout: Activity): Pair<Activity, org.robolectric.shadows.ShadowActivity.IntentForResult> {
        tapRow(awaitText(checkout, "Other payment options"))
        val started = shadowOf(checkout).nextStartedActivityForResult
        val page = open(started.intent)
        assertEquals(SDKUtility.getInstance(page).checkoutNew.webUrl, shadowOf(web(page)).lastLoadedUrl)
        return page to started
    }

    private fun web(page: Activity) = find(page.window.decorView) { it is WebView } as WebView

    /** The buyer pays on the shop's checkout page. */
    private fun payOnTheWebPage() = server.state().complete(server.state().checkouts[SDKUtility.getInstance(RuntimeEnvironment.getApplication()).checkoutNew.id.substringAfterLast('/').substringBefore('?')]!!)

    /** The shop's page reaches its thank-you page. */
    private fun thankYou(page: Activity) = web(page).let { shadowOf(it).webViewClient.onPageStarted(it, SDKUtility.getInstance(page).checkoutNew.webUrl + "/thank_you", null) }
}
