package beltanex.android.app.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.Parcelable
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import beltanex.android.app.R
import beltanex.android.app.ScreenTestSupport
import beltanex.android.app.ScreenTestSupport.await
import beltanex.android.app.ScreenTestSupport.startApp
import beltanex.android.app.workmanager.PollingWorkManager
import ecommerce.plobalapps.shopify.account.CheckoutRequest2
import ecommerce.plobalapps.shopify.account.PaymentRequest
import ecommerce.plobalapps.shopify.requests.ShippingRatesRequest
import ecommerce.plobalapps.shopify.tasks.FetchCheckoutTask
import ecommerce.plobalapps.shopify.tasks.UpdateShippingLineTask
import ecommerce.privaza.shopify.buy3.model.Checkout
import ecommerce.privaza.shopify.buy3.model.LineItem
import ecommerce.privaza.shopify.common.SDKUtility
import org.junit.AfterClass
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import privaza.android.baselib.model.PaymentOptionsModel
import privaza.android.baselib.callbacks.TaskCallback
import privaza.android.baselib.model.AddressModel
import standin.ShopState
import standin.StandInServer
import java.math.BigDecimal
import java.time.Duration

/** A checkout paid on the shop's web page, as the payment poller follows it, or with Google Pay. */
@RunWith(RobolectricTestRunner::class)
class PaidCheckoutTest {
    private val context = RuntimeEnvironment.getApplication()

    companion object {
        lateinit var server: StandInServer

        @BeforeClass @JvmStatic fun start() { server = StandInServer.start() }
        @AfterClass @JvmStatic fun stop() { server.stop() }
    }

    private fun run(step: (TaskCallback) -> Unit): Any? {
        var answer: Any? = null
        step(object : TaskCallback {
            override fun onTaskCompleted(response: Any) { answer = response }
            override fun onTaskFailed(response: Any) { answer = response }
        })
        await("the shop's answer") { answer != null }
        return answer
    }

    /** A checkout of one Classic Tee shipped to Austin, with the shop's first rate, as the checkout screen makes it. */
    @Before
    fun checkoutOneTee() {
        startApp()
        SDKUtility.getInstance(context).setCheckoutNew(null)
        SDKUtility.CartLineItemList = listOf(LineItem("gid://shopify/ProductVariant/2001", "1001", "Classic Tee", "S", 1, null, BigDecimal("20.00"), null, HashMap()))
        val address = AddressModel()
        address.setFirst_name("Sam"); address.setLast_name("Guest"); address.setAddress1("5 Elm St"); address.setCity("Austin")
        address.setState("Texas"); address.setCountry("United States"); address.setPincode("73301"); address.setMobile("+15550123")
        run { CheckoutRequest2(-1, null, context, address, "sam@example.com", ArrayList(), HashMap(), "", "", it).checkout() }
        @Suppress("UNCHECKED_CAST")
        val rates = run { ShippingRatesRequest(-1, null, context, context.getString(R.string.list), Bundle(), it).fetch() } as List<Checkout.ShippingRate>
        run { UpdateShippingLineTask(-1, null, context, context.getString(R.string.set_shipping_charge), rates[0], it).start() }
    }

    /** The buyer pays on the shop's web checkout page. */
    private fun payOnTheWebPage() = server.state().complete(server.state().checkouts[SDKUtility.getInstance(context).checkoutNew.id.substringAfterLast('/').substringBefore('?')]!!)

    /** The completion page as the checkout screen opens it back from the web page, for the order id it got. */
    private fun openTheOrderPage(orderId: String?): OnePageCheckoutActivity {
        val extra = Bundle()
        extra.putString("orderId", orderId)
        extra.putParcelable(context.getString(R.string.tag_payment_model), PaymentOptionsModel().apply { id = "other"; name = "Other" })
        val intent = Intent(context, OnePageCheckoutActivity::class.java).putExtra("payment_amount", 25f)
            .putExtra(context.getString(R.string.type), "checkout_type_webview").putExtra("EXTRA", extra)
        return Robolectric.buildActivity(OnePageCheckoutActivity::class.java, intent).setup().get()
    }

    private fun orderNumberShown(activity: Activity, order: ShopState.Order) =
        activity.findViewById<TextView>(R.id.txt_order_number).text.endsWith(order.name())

    /** Back from the paid web page, the app opens the completion page with the order the checkout became. */
    @Test
    fun theConfirmationShowsTheOrderItsLinesAndLabelledAmounts() {
        val order = payOnTheWebPage()
        run { FetchCheckoutTask(-1, null, context, null, false, "", it).run() }
        val activity = openTheOrderPage(SDKUtility.getInstance(context).checkoutNew.order.orderId.toString())
        await("the order number") { orderNumberShown(activity, order) }
        ScreenTestSupport.layOut(activity.window.decorView)
        val shown = ScreenTestSupport.texts(activity.window.decorView)
        for (row in listOf("Thank you Sam Guest!", "Classic Tee", "Subtotal; $" + order.subtotal, "Shipping; $" + order.shipping, "Tax; $" + order.tax, "Total; $" + order.total()))
            assertTrue(shown, shown.contains(row))
        activity.findViewById<View>(R.id.btn_order_details).performClick()
        assertEquals(MyOrdersDetailsActivity::class.java.name, ScreenTestSupport.nextScreen(activity).component!!.className)
    }

    /** The checkout's web page, opened as the checkout screen opens it for a payment it does not take itself. */
    private fun openTheWebPage(): Pair<MainActivityContainer, WebView> {
        val intent = Intent(context, MainActivityContainer::class.java)
            .putExtra("feature_details", JSONObject().put("feature_name", "Checkout").put("container_id", "1").toString())
            .putExtra(context.getString(R.string.tag_payment_model), PaymentOptionsModel().apply { id = "web"; name = "Web" } as Parcelable)
            .putExtra("orderId", "0").putExtra("payment_amount", 0f)
        val activity = Robolectric.buildActivity(MainActivityContainer::class.java, intent).setup().get()
        val page = activity.supportFragmentManager.findFragmentByTag("1")!!.requireView() as WebView
        assertEquals(SDKUtility.getInstance(context).checkoutNew.webUrl, shadowOf(page).lastLoadedUrl)
        return activity to page
    }

    private fun reachThankYou(page: WebView) = shadowOf(page).webViewClient.onPageStarted(page, SDKUtility.getInstance(context).checkoutNew.webUrl + "/thank_you", null)

    @Test
    fun theWebPageClosesWithTheOrderItBecame() {
        val (activity, page) = openTheWebPage()
        val order = payOnTheWebPage()
        reachThankYou(page)
        await("the page to close") { activity.isFinishing }
        assertTrue(shadowOf(activity).resultIntent.getStringExtra("orderId")!!.endsWith(order.id.toString()))
    }

    @Test
    fun aPaymentNotSeenYetIsPolledUntilPaid() {
        // As on a device, where the app's process is named after its package (the work scheduler runs work only there)
        context.applicationInfo.processName = context.packageName
        val (activity, page) = openTheWebPage()
        reachThankYou(page)
        await("the page to close") { activity.isFinishing }
        assertTrue(shadowOf(activity).resultIntent.hasExtra("url"))
        val work = { WorkManager.getInstance(context).getWorkInfosByTag(PollingWorkManager::class.java.name).get().single() }
        await("the first poll") { work().runAttemptCount == 1 && work().state == WorkInfo.State.ENQUEUED }
        // The checkout screen opens the completion page while the payment is not seen
        val orderPage = openTheOrderPage(SDKUtility.getInstance(context).orderId)
        ScreenTestSupport.awaitText(orderPage, "Your payment is being processed")
        val order = payOnTheWebPage()
        // The scheduler's back-off (30 s) runs on the wall clock
        val until = System.currentTimeMillis() + 60_000
        while (!orderNumberShown(orderPage, order) && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Thread.sleep(200)
        }
        assertEquals("checkout_order", work().outputData.getString("CHECKOUT_DATA"))
        assertTrue(orderNumberShown(orderPage, order))
    }

    /** Google Pay, a call no screen makes yet: the wallet's token completes the checkout and the caller hears of it. */
    @Test
    fun googlePayCompletesTheCheckout() {
        var reply: Bundle? = null
        PaymentRequest(39, Messenger(Handler(Looper.getMainLooper()) { message: Message -> reply = message.data; true }), context, Bundle()).pay()
        ScreenTestSupport.await("the reply") { reply != null }
        assertTrue(reply!!.getBoolean("REQUEST_STATUS"))
        val checkout = server.state().checkouts[SDKUtility.getInstance(context).checkoutNew.id.substringAfterLast('/').substringBefore('?')]!!
        assertEquals(listOf(2001L), server.state().orders[checkout.orderId]!!.lines.map { it.variantId })
    }
}
