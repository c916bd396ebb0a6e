package beltanex.android.app.activities

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import beltanex.android.app.R
import beltanex.android.app.ScreenTestSupport.await
import beltanex.android.app.ScreenTestSupport.awaitText
import beltanex.android.app.ScreenTestSupport.find
import beltanex.android.app.ScreenTestSupport.findText
import beltanex.android.app.ScreenTestSupport.idle
import beltanex.android.app.ScreenTestSupport.layOut
import beltanex.android.app.ScreenTestSupport.nextScreen
import beltanex.android.app.ScreenTestSupport.open
import beltanex.android.app.ScreenTestSupport.openFeature
import beltanex.android.app.fragments.AddressFragment2
import beltanex.android.app.fragments.PaymentDetailsFragment
import ecommerce.privaza.shopify.AppResourceIds
import ecommerce.privaza.shopify.common.CartService
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import privaza.android.baselib.cart.CartHelper
import privaza.android.baselib.model.LocalCart
import java.time.Duration

/** The checkout's own steps: the cart filled and its Checkout tapped, the address sheet, a code's dialog, the card sheet, the pay button. */
object CheckoutTestSupport {
    /**
     * The cart of these products (as [cart] fills it), inCart done there, the terms accepted and Checkout tapped:
     * the screen it opens.
     */
    fun checkoutFromCart(mainScreen: Intent, vararg lines: Pair<String, Int>, inCart: (Activity) -> Unit = {}): Activity {
        val cart = cart(mainScreen, *lines)
        inCart(cart)
        layOut(cart.window.decorView)
        findText(cart.window.decorView, "I accept the terms of sale").performClick()
        awaitText(cart, "Checkout").performClick()
        return open(nextScreen(cart))
    }

    /** Products (variant id to quantity) put in the cart as the product list does, and the cart opened from the main screen. */
    fun cart(mainScreen: Intent, vararg lines: Pair<String, Int>): Activity {
        val context = RuntimeEnvironment.getApplication()
        val cartService = CartService(context)
        for ((variantId, quantity) in lines) {
            val item = runBlocking { cartService.fetchProductByVariantId(variantId, LinkedHashMap(), quantity, "") }!!
            CartHelper.addItem(LocalCart.getInstance(), item, false, null)
            cartService.performDBOperation(item, AppResourceIds.StringIds.addToCartTag, item.quantity)
        }
        val cart = openFeature(mainScreen, "Cart")
        await("the cart's total") { layOut(cart.window.decorView); findText(cart.window.decorView, "Total") != null }
        return cart
    }

    /** A coupon given in the cart's coupon sheet, which its Apply coupon row opens. */
    fun cartCoupon(cart: Activity, code: String) {
        layOut(cart.window.decorView)
        (findText(cart.window.decorView, "Apply coupon").parent as View).performClick()
        idle(Duration.ZERO)
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<EditText>(R.id.coupon_input).setText(code)
        sheet.findViewById<View>(R.id.apply_button).performClick()
        await("the cart's coupon") { !sheet.isShowing }
    }

    /** The last sheet of this type shown on the screen or inside one of its pages. */
    private inline fun <reified T : Fragment> sheet(activity: Activity): View {
        idle(Duration.ZERO)
        return fragments((activity as FragmentActivity).supportFragmentManager).filterIsInstance<T>().last().requireView()
    }

    private fun fragments(manager: FragmentManager): List<Fragment> = manager.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    private fun fill(root: View, id: Int, text: String) = root.findViewById<EditText>(id).setText(text)

    /** Picks a name from the field's drop-down list, as a finger on its row does. */
    private fun pick(field: AutoCompleteTextView, name: String) {
        await("$name in the list") { (0 until (field.adapter?.count ?: 0)).any { field.adapter.getItem(it) == name } }
        field.performClick()
        val list = find(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView) { it is ListView } as ListView
        layOut(list)
        val row = findText(list, name)
        list.performItemClick(row, list.getPositionForView(row), 0)
    }

    /** A shipping address given in the open address sheet, its country and state picked from the sheet's lists, with the email when one is given. */
    fun fillAddress(activity: Activity, email: String?) {
        val address = sheet<AddressFragment2>(activity)
        if (email != null) fill(address, R.id.address_email, email)
        fill(address, R.id.address_first_name, "Bo")
        fill(address, R.id.address_last_name, "Ray")
        fill(address, R.id.address_line1, "2 Oak St")
        fill(address, R.id.address_city, "Springfield")
        fill(address, R.id.address_zip, "90001")
        pick(address.findViewById(R.id.address_country), "United States")
        pick(address.findViewById(R.id.address_province), "California")
        address.findViewById<View>(R.id.address_save).performClick()
    }

    /** The single-page checkout's address row, its sheet filled (the email when given), and the rate the shop answers with. */
    fun address(activity: Activity, email: String?) {
        idle(Duration.ofSeconds(1)) // the row takes no taps in the screen's first second
        activity.findViewById<View>(R.id.address_shipping_selected_address_add_imageView).performClick()
        fillAddress(activity, email)
        awaitText(activity, "Standard") // the shop's first rate, chosen
    }

    /** A coupon or gift-card code given in the dialog that its row (shown as rowText) opens. */
    fun enterCode(activity: Activity, rowText: String, code: String) {
        (awaitText(activity, rowText).parent as View).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.editTxt_offer).setText(code)
        dialog.findViewById<View>(R.id.btn_offer).performClick()
        await("the code applied") { !dialog.isShowing }
    }

    /** A card given in the open card sheet, and saved. */
    fun fillCard(activity: Activity, number: String) {
        val card = sheet<PaymentDetailsFragment>(activity)
        fill(card, R.id.card_number, number)
        fill(card, R.id.card_first_name, "Ana")
        fill(card, R.id.card_last_name, "Lee")
        fill(card, R.id.card_expiry_month, "12")
        fill(card, R.id.card_expiry_year, "2099")
        fill(card, R.id.card_cvv, "123")
        card.findViewById<View>(R.id.card_save).performClick()
    }

    /** The single-page checkout's payment row, and a card given in its sheet. */
    fun card(activity: Activity, number: String) {
        activity.findViewById<View>(R.id.payment_add_imageView).performClick()
        fillCard(activity, number)
    }

    /** A finger on the pay button, which acts on touch. */
    fun pay(activity: Activity) {
        activity.findViewById<View>(R.id.checkout_confirm_button).dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0f, 0f, 0))
    }
}
