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
import beltanex.android.app.ScreenTestSupport.texts
import beltanex.android.app.cart.CartTestSupport.addToCart
import beltanex.android.app.cart.CartTestSupport.checkout
import beltanex.android.app.cart.CartTestSupport.openCart
import beltanex.android.app.cart.CartTestSupport.priceDetail
import beltanex.android.app.catalog.CatalogApp.openCollection
import beltanex.android.app.fragments.AddressFragment2
import beltanex.android.app.fragments.PaymentDetailsFragment
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The checkout's own steps: the cart filled from a collection and its Checkout tapped, the address sheet, a code's dialog, the card sheet, the pay button. */
object CheckoutTestSupport {
    /** The cart of these products (as [cart] fills it), inCart done there, and its Checkout tapped: the screen it opens. */
    fun checkoutFromCart(mainScreen: Intent, vararg products: String, inCart: (Activity) -> Unit = {}): Activity {
        val cart = cart(mainScreen, *products)
        inCart(cart)
        checkout(cart)
        return open(nextScreen(cart))
    }

    /** The products (a title once for each piece) added from the All products collection, and the cart opened from its list. */
    fun cart(mainScreen: Intent, vararg products: String): Activity {
        val list = openCollection(mainScreen, "All products")
        for (product in products) addToCart(list, product)
        val cart = openCart(list)
        await({ priceDetail(cart, "Total") != null }) { "no total in " + texts(cart.window.decorView) }
        return cart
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
