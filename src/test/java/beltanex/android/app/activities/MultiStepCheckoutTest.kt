package beltanex.android.app.activities

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import beltanex.android.app.R
import beltanex.android.app.ScreenTestSupport.await
import beltanex.android.app.ScreenTestSupport.awaitText
import beltanex.android.app.ScreenTestSupport.idle
import beltanex.android.app.ScreenTestSupport.layOut
import beltanex.android.app.ScreenTestSupport.nextScreen
import beltanex.android.app.ScreenTestSupport.open
import beltanex.android.app.account.AccountTestSupport.signIn
import beltanex.android.app.ScreenTestSupport.startApp
import beltanex.android.app.ScreenTestSupport.tap
import beltanex.android.app.ScreenTestSupport.tapRow
import beltanex.android.app.ScreenTestSupport.texts
import beltanex.android.app.account.AccountTestSupport.openLogin
import beltanex.android.app.activities.CheckoutTestSupport.checkoutFromCart
import beltanex.android.app.activities.CheckoutTestSupport.enterCode
import beltanex.android.app.activities.CheckoutTestSupport.fillAddress
import beltanex.android.app.activities.CheckoutTestSupport.fillCard
import beltanex.android.app.activities.CheckoutTestSupport.payOnTheWebPage
import beltanex.android.app.activities.CheckoutTestSupport.thankYou
import beltanex.android.app.activities.CheckoutTestSupport.web
import beltanex.android.app.activities.CheckoutTestSupport.webPage
import beltanex.android.app.cart.CartTestSupport.coupon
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import standin.ShopState
import standin.StandInServer
import java.math.BigDecimal
import java.time.Duration

/** With the store's native checkout off, the cart's Checkout opens the multi-step checkout, which a signed-in guest or customer goes through to an order, paid with a gift card and a card or on the shop's web page; the order page shows the order. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["androidx.work"]) // the work scheduler keeps the looper's clock, so the poller's back-off passes with it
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
        tap(awaitText(login, "Checkout as guest"))
        val guest = open(nextScreen(login))
        guest.findViewById<EditText>(R.id.editTxt_guest_email).setText("sam@example.com")
        tap(guest.findViewById(R.id.btn_guest_continue))
        assertTrue(guest.isFinishing)
        shadowOf(login).receiveResult(shadowOf(login).nextStartedActivityForResult.intent, Activity.RESULT_OK, shadowOf(guest).resultIntent)
        assertEquals(10, shadowOf(login).resultIntent.getIntExtra("login", 0))

        // A jacket with the cart's code, a gift card given on the summary, and the rest paid by card
        val checkout = checkoutFromCart(main, "Denim Jacket") { coupon(it, "SAVE10") } as OnePageCheckoutActivity
        tap(awaitText(checkout, "Change address"))
        fillAddress(checkout, null)
        rateAndSummary(checkout) { enterCode(checkout, "Apply gift card", "GIFT-0001-ABCD") }
        tapRow(awaitText(checkout, "Credit card"))
        fillCard(checkout, "4242 4242 4242 4242")
        await("the order page") { checkout.supportFragmentManager.findFragmentByTag("checkout_complete_page") != null }

        val order = server.state().orders.values.single { "sam@example.com" == it.email }
        assertEquals(listOf(2011L), order.lines.map { it.variantId })
        assertEquals(BigDecimal("5.00"), order.shipping)
        // The order page shows the discount, the gift card's part and the card's payment
        await("the order's number") { orderShown(checkout, order) }
        layOut(checkout.window.decorView)
        val shown = texts(checkout.window.decorView)
        for (row in listOf("Discount; -$8.00", "Gift card; -$50.00", "Total; $32.76", "Payment; ; ending with 4242; -$32.76"))
            assertTrue(shown, shown.contains(row))
    }

    @Test
    fun aSignedInCustomerPaysOnTheShopsPageAndTheOrderPageFollows() {
        val main = startApp()
        signIn(main, "jane@example.com", "secret123")
        val checkout = checkoutFromCart(main, "Canvas Tote") as OnePageCheckoutActivity
        rateAndSummary(checkout)
        val page = shopsPage(checkout)
        val order = payOnTheWebPage(server)
        thankYou(checkout, page)
        await("the order's number") { orderShown(checkout, order) }
        assertEquals(server.state().customerByEmail("jane@example.com").id, order.customerId)
    }

    @Test
    fun aPaymentTheShopHasNotSeenYetIsPolledUntilTheOrderPageShowsIt() {
        // As on a device, where the app's process is named after its package (the work scheduler runs work only there)
        RuntimeEnvironment.getApplication().applicationInfo.processName = RuntimeEnvironment.getApplication().packageName
        val main = startApp()
        signIn(main, "jane@example.com", "secret123")
        val checkout = checkoutFromCart(main, "Canvas Tote") as OnePageCheckoutActivity
        rateAndSummary(checkout)
        thankYou(checkout, shopsPage(checkout))
        awaitText(checkout, "Your payment is being processed")
        val order = payOnTheWebPage(server)
        // The poller's next attempt comes after its back-off (30 s) on the looper's clock
        await("the order's number") { idle(Duration.ofSeconds(5)); orderShown(checkout, order) }
    }

    @Test
    fun aCodeTheShopAnswersAfterTheSummaryIsGoneIsTakenQuietly() {
        val main = startApp()
        signIn(main, "jane@example.com", "secret123")
        val checkout = checkoutFromCart(main, "Canvas Tote") as OnePageCheckoutActivity
        summary(checkout)
        tap(awaitText(checkout, "Apply coupon").parent as View)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.editTxt_offer).setText("SAVE10")
        tap(dialog.findViewById(R.id.btn_offer))
        // The buyer closes the sheet and leaves, and the system destroys the checkout before the shop answers
        dialog.cancel()
        checkout.finish()
        val system = InstrumentationRegistry.getInstrumentation()
        system.callActivityOnPause(checkout)
        system.callActivityOnStop(checkout)
        system.callActivityOnDestroy(checkout)
        await("the shop's answer") { SDKUtility.getInstance(checkout).checkoutNew.lineItems.any { it.discountAllocations.isNotEmpty() } }
    }

    private fun orderShown(checkout: Activity, order: ShopState.Order) = checkout.findViewById<TextView>(R.id.txt_order_number)?.text?.endsWith(order.name()) == true

    /** The shipping page's first rate, Continue, what is done on the summary, and its Place order. */
    private fun rateAndSummary(checkout: OnePageCheckoutActivity, inSummary: () -> Unit = {}) {
        val placeOrder = summary(checkout)
        inSummary()
        tap(placeOrder)
    }

    /** The shipping page's first rate and Continue: the summary's Place order. */
    private fun summary(checkout: OnePageCheckoutActivity): View {
        tap(awaitText(checkout, "Standard  $5.00"))
        val next = awaitText(checkout, "Continue")
        await("the rate on the checkout") { next.isEnabled }
        tap(next)
        return awaitText(checkout, "Place order")
    }

    /** The payment page's other option: the shop's checkout page, which the app opens for it. */
    private fun shopsPage(checkout: Activity): Pair<Activity, ShadowActivity.IntentForResult> {
        val page = webPage(checkout) { tapRow(awaitText(checkout, "Other payment options")) }
        assertEquals(SDKUtility.getInstance(checkout).checkoutNew.webUrl, shadowOf(web(page.first)).lastLoadedUrl)
        return page
    }
}
