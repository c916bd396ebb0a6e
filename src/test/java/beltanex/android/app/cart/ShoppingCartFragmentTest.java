package beltanex.android.app.cart;

import static beltanex.android.app.ScreenTestSupport.await;
import static beltanex.android.app.ScreenTestSupport.tap;
import static beltanex.android.app.ScreenTestSupport.startApp;
import static beltanex.android.app.cart.CartTestSupport.addToCart;
import static beltanex.android.app.cart.CartTestSupport.cartTexts;
import static beltanex.android.app.cart.CartTestSupport.coupon;
import static beltanex.android.app.cart.CartTestSupport.openCart;
import static beltanex.android.app.catalog.CatalogApp.openCollection;
import static beltanex.android.app.cart.CartTestSupport.priceDetail;
import static beltanex.android.app.cart.CartTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import beltanex.android.app.R;
import ecommerce.privaza.shopify.database.ShopifyDbHelper;
import privaza.android.baselib.model.ShoppingCartItem;
import standin.ShopState;
import standin.StandInServer;

/** The cart screen shows the products the user added, and its edits reach the Storefront cart. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartFragmentTest {
    /**
     * Shared by every test in the class; it is started before the first test and stopped after the
     * last.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static ShopState.Cart serverCart() {
        // Takes the first cart the server holds; this test makes only one.
        return server.state().carts.values().iterator().next();
    }

    @Test
    public void editsAgree() {
        Activity list = openCollection(startApp(), "Accessories");
        addToCart(list, "Canvas Tote");
        addToCart(list, "Leather Belt");
        Activity cart = openCart(list);
        // The two lines together total $48.60.
        await("both lines and the total", () -> cartTexts(cart).contains("Leather Belt") && "$48.60".equals(priceDetail(cart, "Total")));

        tap(row(cart, "Canvas Tote").findViewById(R.id.product_item_addtocart_plus));
        // The new total of $64.80 puts one tote at 64.80 − 48.60 = 16.20.
        await("two totes in the Storefront cart and on the screen", () -> serverCart().lines.stream().anyMatch(l -> l.variantId == 2031 && l.quantity == 2)
                && cartTexts(cart).contains("Qty: 2") && "$64.80".equals(priceDetail(cart, "Total")));
        // The belt had a quantity of one, so minus removes its line both on the server and on the
        // screen.
        tap(row(cart, "Leather Belt").findViewById(R.id.product_item_addtocart_minus));
        await("the belt removed", () -> serverCart().lines.size() == 1 && !cartTexts(cart).contains("Leather Belt"));
        // The local cart table must agree with the server: one row for variant 2031 with a
        // quantity of 2.
        List<ShoppingCartItem> rows = ShopifyDbHelper.getInstance(RuntimeEnvironment.getApplication()).getCartItems();
        assertEquals(1, rows.size());
        assertEquals("2031", rows.get(0).getVariant_id());
        assertEquals(2, rows.get(0).getQuantity());
        assertEquals(2, serverCart().lines.get(0).quantity);
        // "2 items" counts quantity, not lines: one line with 2 totes.
        assertTrue(cartTexts(cart).toString(), cartTexts(cart).contains("2 items"));

        // Turned, or its process restored, with the coupon sheet open: the screen and its fragments are made again from their saved state
        coupon(cart, "NOPE");
        // Saves the activity's state the way the system would before it turns or loses its
        // process.
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(cart, state);
        // Same class, same intent, built with setup(state), so the activity and its fragments are
        // made again from the saved Bundle.
        Activity again = Robolectric.buildActivity(cart.getClass(), cart.getIntent()).setup(state).get();
        // Two totes at 16.20 give $32.40, the total from before the save, expected on the restored
        // screen.
        await("the cart again", () -> "$32.40".equals(priceDetail(again, "Total")));
    }
}
