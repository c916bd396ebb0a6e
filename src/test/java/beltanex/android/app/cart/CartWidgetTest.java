package beltanex.android.app.cart;

import static beltanex.android.app.cart.CartTestSupport.addToCart;
import static beltanex.android.app.cart.CartTestSupport.openCart;
import static beltanex.android.app.cart.CartTestSupport.shown;
import static beltanex.android.app.cart.CartTestSupport.startApp;
import static beltanex.android.app.cart.CartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import beltanex.android.app.R;
import standin.ShopState;
import standin.StandInServer;

/** Job 23: the merchant's cart widget talks to the cart over the JavaScript bridge. */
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
    public void theWidgetsAddToCartPutsTheItemInTheCart() throws Exception {
        startApp();
        addToCart("2001", 1);
        Activity cart = openCart();
        waitFor(() -> shown(cart).contains("Classic Tee") && !server.state().carts.isEmpty(), "the cart");

        WebView widget = cart.findViewById(R.id.webview_1_webview);
        CartJsBridge bridge = (CartJsBridge) shadowOf(widget).getJavascriptInterface("AndroidBridge");
        bridge.addToCart("{\"variant_id\":\"2031\",\"quantity\":2}");

        ShopState.Cart serverCart = server.state().carts.values().iterator().next();
        waitFor(() -> serverCart.lines.stream().anyMatch(l -> l.variantId == 2031) && shown(cart).contains("Canvas Tote"), "the widget's item");
        assertEquals(2, serverCart.lines.stream().filter(l -> l.variantId == 2031).findFirst().get().quantity);
    }
}
