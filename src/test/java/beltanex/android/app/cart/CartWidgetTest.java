/*
 * Exercises the cart's CartJsBridge, the object registered on the cart's WebView under the name
 * AndroidBridge, by calling its methods from Java as the widget's JavaScript would. Order
 * attributes are added, removed and added again, and must arrive as the checkout intent's
 * order_attributes extra. An item added through the bridge must become a separate line in the
 * StandInServer's cart and in the local cart database, and must then appear on the checkout page.
 * The order matters: the cart must have loaded and the server's cart must exist before the bridge
 * is used.
 */
package beltanex.android.app.cart;

import static beltanex.android.app.ScreenTestSupport.alertMessage;
import static beltanex.android.app.ScreenTestSupport.await;
import static beltanex.android.app.ScreenTestSupport.layOut;
import static beltanex.android.app.ScreenTestSupport.nextScreen;
import static beltanex.android.app.ScreenTestSupport.open;
import static beltanex.android.app.ScreenTestSupport.shown;
import static beltanex.android.app.ScreenTestSupport.texts;
import static beltanex.android.app.ScreenTestSupport.startApp;
import static beltanex.android.app.cart.CartTestSupport.addToCart;
import static beltanex.android.app.cart.CartTestSupport.cartTexts;
import static beltanex.android.app.cart.CartTestSupport.checkout;
import static beltanex.android.app.cart.CartTestSupport.openCart;
import static beltanex.android.app.catalog.CatalogApp.openCollection;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

import beltanex.android.app.R;
import ecommerce.privaza.shopify.database.ShopifyDbHelper;
import standin.ShopState;
import standin.StandInServer;

/** The merchant's cart widget talks to the cart over the JavaScript bridge: its order attributes reach the checkout, its items (each with its attributes a line of its own) the shop's cart and then the checkout. */
@RunWith(RobolectricTestRunner.class)
public class CartWidgetTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void theWidgetsOrderAttributesReachTheCheckoutAndItsItemsTheCart() {
        Activity list = openCollection(startApp(), "Accessories");
        addToCart(list, "Canvas Tote");
        Activity cart = openCart(list);
        // The test also waits for the server's cart, because the bridge's item must land later in
        // that same cart, which is read below as its first value.
        await("the cart", () -> cartTexts(cart).contains("Canvas Tote") && !server.state().carts.isEmpty());

        WebView widget = cart.findViewById(R.id.webview_1_webview);
        // Robolectric's WebView shadow keeps the objects passed to addJavascriptInterface, so the
        // bridge can be fetched by its name and called without running any JavaScript.
        CartJsBridge bridge = (CartJsBridge) shadowOf(widget).getJavascriptInterface("AndroidBridge");
        // Gift wrap chosen, taken off, then chosen again
        bridge.addOrderAttributeProperty("{\"Gift wrap\":\"yes\"}");
        bridge.removeOrderAttributeProperty("Gift wrap");
        // Only this last value may survive: "yes" was removed before "ribbon" was added.
        bridge.addOrderAttributeProperty("{\"Gift wrap\":\"ribbon\"}");
        checkout(cart);
        // nextScreen returns the intent that the checkout tap started. Its extra is compared as a
        // whole map, so any leftover key fails the test.
        assertEquals(Map.of("Gift wrap", "ribbon"), nextScreen(cart).getSerializableExtra("order_attributes"));

        // Its line's note is for the shop only: hidden from display
        bridge.addToCart("{\"variant_id\":\"2031\",\"quantity\":2,\"attributes\":{\"Gift note\":\"Happy birthday\",\"hide_from_display\":\"[\\\"Gift note\\\"]\"}}");
        // Taken once and polled below, so it must be the same cart object that gains the widget's
        // line.
        ShopState.Cart serverCart = server.state().carts.values().iterator().next();
        // The same tote with the widget's attributes is a line of its own
        await("the widget's line", () -> serverCart.lines.size() == 2 && Collections.frequency(cartTexts(cart), "Canvas Tote") == 2);
        // The widget's line is the only one with attributes, and its first attribute must be the
        // gift note, giving "2031 x2 Gift note=Happy birthday".
        ShopState.Line gift = serverCart.lines.stream().filter(l -> !l.attributes.isEmpty()).findFirst().get();
        assertEquals("2031 x2 Gift note=Happy birthday", gift.variantId + " x" + gift.quantity + " " + gift.attributes.get(0).key + "=" + gift.attributes.get(0).value);
        // The note is hidden from display, so its text must not appear anywhere on the cart
        // screen.
        assertFalse(cartTexts(cart).toString(), cartTexts(cart).toString().contains("Happy birthday"));
        // Two rows in the local database: the plain tote and the widget's tote are kept apart, not
        // merged into one quantity.
        assertEquals(2, ShopifyDbHelper.getInstance(cart).getCartItems().size());
        assertEquals("", alertMessage());
        // Both totes, the plain one and the widget's, go to the checkout
        checkout(cart);
        Activity checkout = open(nextScreen(cart));
        View page = checkout.getWindow().getDecorView();
        // The checkout page is laid out on each try. Three totes in all are expected there, one
        // plain and two from the widget, and the subtotal is matched in the joined form "Subtotal;
        // $45.00".
        await(() -> {
            layOut(page);
            return Collections.frequency(shown(page), "Canvas Tote") == 2 && texts(page).contains("Subtotal; $45.00");
        }, () -> texts(page));
    }
}
