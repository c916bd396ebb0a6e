package beltanex.android.app.activities

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import beltanex.android.app.fragments.AddressFragment2
import org.robolectric.shadows.ShadowDialog
import org.robolectric.RuntimeEnvironment
import beltanex.android.app.R
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.privaza.shopify.buy3.model.CartModel
import ecommerce.privaza.shopify.common.CartService
import ecommerce.privaza.shopify.common.SDKUtility
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import privaza.android.baselib.model.PaymentOptionsModel
import ecommerce.privaza.shopify.buy3.product.fetch.ProductByIdsFetcher
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.ShoppingCartItem
import standin.StandInServer
import java.time.Duration

/** What the checkout tests start from: the app's store settings, a cart on the shop, the checkout the cart opens. */
object CheckoutTestSupport {
    val context: Context get() = RuntimeEnvironment.getApplication()

    /** The maker's init answer stored the way the app stores it at start. */
    var server: StandInServer? = null
    fun storeInit(server: StandInServer) {
        this.server = server
        val init = Request.Builder().url(StandInServer.MAKER_BASE_URL + "api/init")
            .header("api-key", server.state().credentials["maker_api_key"]!!)
            .header("app-id", server.state().credentials["maker_app_id"]!!).build()
        val answer = JSONObject(OkHttpClient().newCall(init).execute().body!!.string())
        Utility.getInstance(context).storeEcomm(answer.getJSONObject("app").getJSONObject("dependency_json").getJSONObject("ecomm"), true)
        SDKUtility.getInstance(context)
    }

    /** The products (product id to variant id and quantity) as the shop serves them, added to the cart, the cart made on the shop and checked for checkout, as the cart screen does. */
    fun fillCart(vararg lines: Triple<String, String, Int>) {
        val cartService = CartService(context)
        val products = offMain {
            ProductByIdsFetcher(SDKUtility.graphClient(), context, "", false).fetchByIds(lines.joinToString(",") { it.first }, ConfigModel()).blockingGet()
        }
        val items = lines.map { (productId, variantId, quantity) ->
            val product = products.single { it.product_id == productId }
            val variant = product.variantList.single { it.variants_Id.endsWith(variantId) }
            val item = ShoppingCartItem()
            item.product = product
            item.variant_id = variant.variants_Id
            item.quantity = quantity
            item.selling_plan_id = ""
            item.isAvailableForSale = true
            cartService.addItem(item)
            item
        }
        val cart = offMain { runBlocking { cartService.executeCreateCart(items) } } as CartModel
        val checkoutLines = cartService.validateWithShopify(ArrayList(items), cart.lineItems)
        assertTrue(checkoutLines.isNotEmpty())
    }

    /** The checkout screen opened as the cart opens it, with the payment option chosen in the cart. */
    fun openCheckout(paymentOptionId: String, total: Float): ActivityController<SinglePageCheckoutActivity> {
        val option = PaymentOptionsModel()
        option.id = paymentOptionId
        option.name = paymentOptionId
        val intent = Intent(context, SinglePageCheckoutActivity::class.java)
            .putExtra(context.getString(R.string.tag_is_from_buy_now), false)
            .putExtra("payment_amount", total)
            .putExtra(context.getString(R.string.is_user_loged_in), context.getString(R.string.optional))
            .putExtra("payment_option_selected", option as android.os.Parcelable)
        val controller = Robolectric.buildActivity(SinglePageCheckoutActivity::class.java, intent).setup()
        idle(Duration.ofSeconds(2))
        return controller
    }

    /** A blocking call of the app's made on a worker thread, as the cart screen makes it, while the main looper runs. */
    fun <T> offMain(call: () -> T): T {
        var result: Result<T>? = null
        Thread { result = runCatching(call) }.start()
        waitUntil("the cart call") { result != null }
        return result!!.getOrThrow()
    }

    fun idle(duration: Duration = Duration.ofMillis(50)) {
        shadowOf(Looper.getMainLooper()).idleFor(duration)
    }

    /** Runs the main looper (and its clock) until the condition holds; network answers arrive from other threads. */
    fun waitUntil(what: String, condition: () -> Boolean) {
        for (i in 0 until 400) {
            idle()
            if (condition()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out waiting for $what")
    }

    fun click(view: View) {
        idle(Duration.ofSeconds(2))
        assertTrue(view.performClick())
        idle(Duration.ofMillis(500))
    }

    fun fill(root: View, id: Int, text: String) = root.findViewById<EditText>(id).setText(text)

    /** A shipping address given in the address sheet, and the rate the shop answers with. */
    fun address(activity: SinglePageCheckoutActivity, email: String) {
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

    /** A coupon or gift-card code given in the dialog that its row opens. */
    fun enterCode(activity: SinglePageCheckoutActivity, row: Int, code: String) {
        click(activity.findViewById(row))
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.editTxt_offer).setText(code)
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_offer))
    }

    /** A card given in the open card sheet, and saved. */
    fun card(sheet: View, number: String) {
        fill(sheet, R.id.card_number, number)
        fill(sheet, R.id.card_first_name, "Ana")
        fill(sheet, R.id.card_last_name, "Lee")
        fill(sheet, R.id.card_expiry_month, "12")
        fill(sheet, R.id.card_expiry_year, "2099")
        fill(sheet, R.id.card_cvv, "123")
        click(sheet.findViewById(R.id.card_save))
    }

    /** A finger on the pay button, which acts on touch. */
    fun pay(activity: SinglePageCheckoutActivity) {
        activity.findViewById<View>(R.id.checkout_confirm_button).dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        idle()
    }
}
