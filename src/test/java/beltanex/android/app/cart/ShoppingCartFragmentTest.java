package beltanex.android.app.cart;

import static beltanex.android.app.cart.CartTestSupport.addToCart;
import static beltanex.android.app.cart.CartTestSupport.openCart;
import static beltanex.android.app.cart.CartTestSupport.priceDetail;
import static beltanex.android.app.cart.CartTestSupport.row;
import static beltanex.android.app.cart.CartTestSupport.shown;
import static beltanex.android.app.cart.CartTestSupport.startApp;
import static beltanex.android.app.cart.CartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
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
        return server.state().carts.values().iterator().next();
    }

    @Test
    public void editsAgree() throws Exception {
        startApp();
        addToCart("2001", 2);
        addToCart("2031", 1);
        Activity cart = openCart();
        waitFor(() -> shown(cart).contains("Canvas Tote") && "$59.40".equals(priceDetail(cart, "Total")), "both lines and the total");

        row(cart, "Classic Tee").findViewById(R.id.product_item_addtocart_plus).performClick();
        waitFor(() -> serverCart().lines.stream().anyMatch(l -> l.variantId == 2001 && l.quantity == 3), "three tees in the Storefront cart");
        row(cart, "Canvas Tote").findViewById(R.id.product_item_addtocart_minus).performClick();
        waitFor(() -> serverCart().lines.size() == 1 && !shown(cart).contains("Canvas Tote"), "the tote removed");
        List<ShoppingCartItem> rows = ShopifyDbHelper.getInstance(RuntimeEnvironment.getApplication()).getCartItems();
        assertEquals(1, rows.size());
        assertEquals("2001", rows.get(0).getVariant_id());
        assertEquals(3, rows.get(0).getQuantity());
        assertEquals(3, serverCart().lines.get(0).quantity);
        assertTrue(shown(cart).toString(), shown(cart).contains("3 items"));
    }
}
