package beltanex.android.app.activities

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import beltanex.android.app.R
import beltanex.android.app.ScreenTestSupport
import beltanex.android.app.fragments.AddressFragment2
import ecommerce.privaza.shopify.AppResourceIds
import ecommerce.privaza.shopify.common.CartService
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import privaza.android.baselib.cart.CartHelper
import privaza.android.baselib.model.LocalCart
import standin.StandInServer
import java.time.Duration

/** The address sheet of the checkout offers the shop's countries and the picked country's provinces. */
@RunWith(RobolectricTestRunner::class)
class AddressFormTest {
    companion object {
        lateinit var server: StandInServer

        @BeforeClass @JvmStatic fun start() { server = StandInServer.start() }
        @AfterClass @JvmStatic fun stop() { server.stop() }
    }

    /** Picks a name from the field's drop-down list, as a finger on its row does. */
    private fun pick(field: AutoCompleteTextView, name: String) {
        ScreenTestSupport.await("$name in the list") { (0 until (field.adapter?.count ?: 0)).any { field.adapter.getItem(it) == name } }
        field.performClick()
        val list = ScreenTestSupport.find(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView) { it is ListView } as ListView
        ScreenTestSupport.layOut(list)
        val row = ScreenTestSupport.findText(list, name)
        list.performItemClick(row, list.getPositionForView(row), 0)
    }

    @Test
    fun aStatePickedFromTheShopsListIsAccepted() {
        val main = ScreenTestSupport.startApp()
        val cartService = CartService(RuntimeEnvironment.getApplication())
        val tee = runBlocking { cartService.fetchProductByVariantId("2001", LinkedHashMap(), 1, "")!! }
        CartHelper.addItem(LocalCart.getInstance(), tee, false, null)
        cartService.performDBOperation(tee, AppResourceIds.StringIds.addToCartTag, tee.quantity)
        val cart = ScreenTestSupport.openFeature(main, "Cart")
        val terms = { ScreenTestSupport.layOut(cart.window.decorView); ScreenTestSupport.findText(cart.window.decorView, "I accept the terms of sale") }
        ScreenTestSupport.await("the cart's terms") { terms() != null }
        (terms() as CheckBox).isChecked = true
        cart.findViewById<View>(R.id.btn_place_order).performClick()
        val checkout = ScreenTestSupport.open(ScreenTestSupport.nextScreen(cart)) as SinglePageCheckoutActivity

        ScreenTestSupport.idle(Duration.ofSeconds(2)) // the add button takes one tap a second
        checkout.findViewById<View>(R.id.address_shipping_selected_address_add_imageView).performClick()
        ScreenTestSupport.idle(Duration.ZERO)
        val sheet = checkout.supportFragmentManager.fragments.filterIsInstance<AddressFragment2>().last().requireView()
        for ((id, text) in listOf(R.id.address_first_name to "Ada", R.id.address_last_name to "Byrd", R.id.address_line1 to "9 Pine Rd",
                R.id.address_city to "Portland", R.id.address_zip to "97201"))
            sheet.findViewById<EditText>(id).setText(text)
        pick(sheet.findViewById(R.id.address_country), "United States")
        pick(sheet.findViewById(R.id.address_province), "Oregon")
        sheet.findViewById<View>(R.id.address_save).performClick()

        ScreenTestSupport.await("the address on the shop's checkout") { server.state().checkouts.values.any { it.shippingAddress != null } }
        assertEquals("Oregon", server.state().checkouts.values.single().shippingAddress.province)
    }
}
