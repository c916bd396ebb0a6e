/*
 * Uses the Accessories list's card buttons: add to cart for an in-stock tote and belt, the same
 * button for a sold-out beanie, and the heart while signed out. Each add is checked on the cart
 * badge and the refusal by its toast. The local cart rows, the server's error reports and its
 * wishlists are checked afterwards.
 */
package beltanex.android.app.catalog;

import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import beltanex.android.app.R;
import beltanex.android.app.activities.ProductActivity;
import ecommerce.privaza.shopify.database.ShopifyDbHelper;
import privaza.android.baselib.model.ShoppingCartItem;
import standin.StandInServer;

import static beltanex.android.app.ScreenTestSupport.await;
import static beltanex.android.app.ScreenTestSupport.nextScreen;
import static beltanex.android.app.ScreenTestSupport.startApp;
import static beltanex.android.app.ScreenTestSupport.tap;
import static beltanex.android.app.cart.CartTestSupport.addToCart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The actions on a product list's cards. */
@RunWith(RobolectricTestRunner.class)
public class ProductCardActionsTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A card's add to cart puts the product in the cart and counts it on the badge; a sold-out one is refused; the heart asks for a sign-in, as the Swym wishlist needs one. */
    @Test
    public void aCardAddsToTheCartAndItsHeartAsksForASignIn() {
        ProductActivity screen = CatalogApp.openCollection(startApp(), "Accessories");
        TextView badge = screen.findViewById(R.id.cart_custom_menu_textView);
        addToCart(screen, "Canvas Tote");
        // The badge must read "1" after the first add, and "2" once the belt is added too.
        await("the badge", () -> "1".equals(badge.getText().toString()));
        // Tapped directly rather than through addToCart, which waits for a success toast that this
        // product never gets.
        tap(CatalogApp.action(screen, "Wool Beanie", 1));
        // Read at once, with no wait, so the refusal toast must already be shown when the tap
        // returns.
        assertEquals("Maximum quantity reached", ShadowToast.getTextOfLatestToast());
        addToCart(screen, "Leather Belt");
        await("the badge", () -> "2".equals(badge.getText().toString()));
        // No error report may reach the server during the adds.
        assertTrue(server.requests("error-report").isEmpty());

        List<ShoppingCartItem> rows = ShopifyDbHelper.getInstance(RuntimeEnvironment.getApplication()).getCartItems();
        assertEquals(2, rows.size());
        // The first row must be the tote's variant, 2031, at quantity 1.
        assertEquals("2031", rows.get(0).getVariant_id());
        assertEquals(1, rows.get(0).getQuantity());

        tap(CatalogApp.action(screen, "Leather Belt", 0));
        // While signed out, the heart opens the login screen and no wishlist is made on the
        // server.
        assertEquals("beltanex.android.app.activities.LoginActivity", nextScreen(screen).getComponent().getClassName());
        assertTrue(server.state().wishlists.isEmpty());
    }
}
