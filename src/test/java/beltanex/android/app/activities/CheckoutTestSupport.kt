/*
 * Drives the checkout for tests. cart fills a cart from the All products collection, and
 * checkoutFromCart taps its Checkout and opens the next screen. address, card and enterCode then
 * fill the single-page checkout's rows through the sheets and dialogs they open, and pay touches
 * the pay button. For the web part, webPage captures the page the checkout starts, payOnTheWebPage
 * completes the current checkout on the server, and thankYou brings the page to its end and passes
 * its result back.
 */
package beltanex.android.app.activities

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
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
import beltanex.android.app.ScreenTestSupport.tap
import beltanex.android.app.ScreenTestSupport.texts
import beltanex.android.app.cart.CartTestSupport.addToCart
import beltanex.android.app.cart.CartTestSupport.checkout
import beltanex.android.app.cart.CartTestSupport.openCart
import beltanex.android.app.cart.CartTestSupport.priceDetail
import beltanex.android.app.catalog.CatalogApp.openCollection
import beltanex.android.app.fragments.AddressFragment2
import beltanex.android.app.fragments.PaymentDetailsFragment
import ecommerce.privaza.shopify.common.SDKUtility
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import java.time.Duration

/** The checkout's own steps: the cart filled from a collection and its Checkout tapped, the address sheet, a code's dialog, the card sheet, the pay button. */
object CheckoutTestSupport {
    /** The cart of these products (as [cart] fills it), inCart done there, and its Checkout tapped: the screen it opens. */
    fun checkoutFromCart(mainScreen: Intent, vararg products: String, inCart: (Activity) -> Unit = {}): Activity {
        val cart = cart(mainScreen, *products)
        inCart(cart)
        checkout(cart)
        // inCart runs before Checkout so a test can change the cart first; open is needed because
        // the started screen is only recorded.
        return open(nextScreen(cart))
    }

    /** The products (a title once for each piece) added from the All products collection, and the cart opened from its list. */
    fun cart(mainScreen: Intent, vararg products: String): Activity {
        val list = openCollection(mainScreen, "All products")
        for (product in products) addToCart(list, product)
        val cart = openCart(list)
        // Total appears once the cart's prices are in; on timeout the message lists every text on
        // the screen.
        await({ priceDetail(cart, "Total") != null }) { "no total in " + texts(cart.window.decorView) }
        return cart
    }

    /** The last sheet of this type shown on the screen or inside one of its pages. */
    private inline fun <reified T : Fragment> sheet(activity: Activity): View {
        idle(Duration.ZERO)
        // last() throws when no fragment of type T is found, and requireView throws when that
        // fragment has no view yet.
        return fragments((activity as FragmentActivity).supportFragmentManager).filterIsInstance<T>().last().requireView()
    }

    /**
     * Depth-first, with each fragment before its children: a manager holding A and B, where A
     * holds C, gives A, C, B, so a sheet inside a page is found too.
     */
    private fun fragments(manager: FragmentManager): List<Fragment> = manager.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    private fun fill(root: View, id: Int, text: String) = root.findViewById<EditText>(id).setText(text)

    /** Picks a name from the field's drop-down list, as a finger on its row does. */
    private fun pick(field: AutoCompleteTextView, name: String) {
        // A null adapter counts as zero rows, so the wait goes on instead of failing while the
        // list is still empty.
        await("$name in the list") { (0 until (field.adapter?.count ?: 0)).any { field.adapter.getItem(it) == name } }
        tap(field)
        if (!field.isPopupShowing) tap(field) // the first touch may only focus the field
        // The rows live in the latest popup window the application shows, not in the field's own
        // view tree.
        val list = find(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView) { it is ListView } as ListView
        layOut(list)
        tap(findText(list, name))
        idle(Duration.ofMillis(200)) // the list takes the row once it has shown it pressed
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
        // Picked after the country, and pick waits until California is in this list.
        pick(address.findViewById(R.id.address_province), "California")
        tap(address.findViewById(R.id.address_save))
    }

    /** The single-page checkout's address row, its sheet filled (the email when given), and the rate the shop answers with. */
    fun address(activity: Activity, email: String?) {
        idle(Duration.ofSeconds(1)) // the row takes no taps in the screen's first second
        tap(activity.findViewById(R.id.address_shipping_selected_address_add_imageView))
        fillAddress(activity, email)
        awaitText(activity, "Standard") // the shop's first rate, chosen
    }

    /** A coupon or gift-card code given in the dialog that its row (shown as rowText) opens. */
    fun enterCode(activity: Activity, rowText: String, code: String) {
        // The tap goes to the row itself, the parent of the view showing rowText.
        tap(awaitText(activity, rowText).parent as View)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.editTxt_offer).setText(code)
        tap(dialog.findViewById(R.id.btn_offer))
        // A refused code that keeps the dialog open leaves this wait unmet.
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
        tap(card.findViewById(R.id.card_save))
    }

    /** The single-page checkout's payment row (the card saved there, once there is one), and a card given in its sheet. */
    fun card(activity: Activity, number: String) {
        val saved = activity.findViewById<View>(R.id.saved_card_layout)
        // isShown is true only when the view and all its parents are visible, so a hidden
        // saved-card layout sends the tap to the add icon.
        tap(if (saved.isShown) saved else activity.findViewById(R.id.payment_add_imageView))
        fillCard(activity, number)
    }

    /** A finger on the pay button, which acts on touch. */
    fun pay(activity: Activity) = tap(activity.findViewById(R.id.checkout_confirm_button))

    /** The page (the shop's checkout page or the bank's) that the checkout opens for its result on the user's action, once open, and how it was started. */
    fun webPage(checkout: Activity, action: () -> Unit): Pair<Activity, ShadowActivity.IntentForResult> {
        // The head of the started queue is noted without taking it, and the wait is met once the
        // head is a different object.
        val before = shadowOf(checkout).peekNextStartedActivityForResult()
        action()
        await("a page opened") { shadowOf(checkout).peekNextStartedActivityForResult().let { it != null && it !== before } }
        // Only now is the start taken off the queue; open runs it as a screen.
        val started = shadowOf(checkout).nextStartedActivityForResult
        return open(started.intent) to started
    }

    fun web(page: Activity) = find(page.window.decorView) { it is WebView } as WebView

    /** The buyer pays on the shop's checkout page. */
    fun payOnTheWebPage(server: StandInServer) = server.state().complete(server.state().checkouts[SDKUtility.getInstance(RuntimeEnvironment.getApplication()).checkoutNew.id.substringAfterLast('/').substringBefore('?')]!!)

    /** The page reaches the shop's thank-you page and closes, and the checkout that opened it gets its result. */
    fun thankYou(checkout: Activity, opened: Pair<Activity, ShadowActivity.IntentForResult>) {
        val (page, started) = opened
        // The thank-you address is passed straight to the client's onPageStarted, as nothing loads
        // pages here; the app is expected to close the page on it.
        web(page).let { shadowOf(it).webViewClient.onPageStarted(it, SDKUtility.getInstance(page).checkoutNew.webUrl + "/thank_you", null) }
        await("the page to close") { page.isFinishing }
        // The page's own result code and intent go back to the checkout as if the page had
        // returned them.
        shadowOf(checkout).receiveResult(started.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
    }
}
