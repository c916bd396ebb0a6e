/*
 * Follows a customer's Swym wishlist from sign-in through a product card to the wishlist screen,
 * against one StandInServer for the class. After signIn the test waits until the server holds
 * exactly one wishlist and WishlistManager.listId is set, then keeps a reference to that list's
 * map and its listcontents. Tapping the card's first action must then put one entry in that same
 * list, change the heart's tag and send an update-ctx request.
 */
package beltanex.android.app.catalog;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import beltanex.android.app.R;
import beltanex.android.app.activities.ProductActivity;
import ecommerce.privaza.shopify.wishlist.WishlistManager;
import standin.StandInServer;

import static beltanex.android.app.ScreenTestSupport.await;
import static beltanex.android.app.ScreenTestSupport.awaitText;
import static beltanex.android.app.ScreenTestSupport.openFeature;
import static beltanex.android.app.ScreenTestSupport.openRow;
import static beltanex.android.app.account.AccountTestSupport.signIn;
import static beltanex.android.app.ScreenTestSupport.startApp;
import static beltanex.android.app.ScreenTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The signed-in customer's Swym wishlist: made at sign-in, a card's heart adds the product to it, and the wishlist screen shows it. */
@RunWith(RobolectricTestRunner.class)
public class WishlistSyncTest {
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
    public void theHeartAddsTheProductToTheCustomersSwymList() {
        Intent main = startApp();
        signIn(main, "jane@example.com", "secret123");
        // Both parts are needed: the server's record shows the list was made, and the static
        // WishlistManager.listId shows the app has taken it up.
        await("the customer's wishlist", () -> server.state().wishlists.size() == 1 && WishlistManager.listId != null);
        // Takes the only wishlist, since the await required exactly one.
        Map<String, Object> list = server.state().wishlists.values().iterator().next();
        assertEquals("jane@example.com", list.get("email"));

        ProductActivity screen = CatalogApp.openCollection(main, "Accessories");
        // Index 0 picks the first action of the Leather Belt card, which this test treats as the
        // heart.
        View heart = CatalogApp.action(screen, "Leather Belt", 0);
        tap(heart);

        // Read before the heart is tapped, so the await below passes only if the server adds to
        // this same list object rather than storing a new one.
        @SuppressWarnings("unchecked") List<Map<String, Object>> contents = (List<Map<String, Object>>) list.get("listcontents");
        await("the product in the list", () -> contents.size() == 1);
        assertEquals("1006", contents.get(0).get("empi"));
        assertEquals("2051", contents.get(0).get("epi"));
        // The tag "like" on the heart's image view is what the test reads as the product being on
        // the list.
        assertEquals("like", ((ImageView) heart.findViewById(R.id.product_action_item_imgView)).getTag());
        assertTrue(server.requests("swymrelay.com").stream().anyMatch(r -> r.path.endsWith("/update-ctx")));

        // the wishlist screen, which the config's account.favourites turns on, shows the customer's Swym list
        awaitText(openRow(openFeature(main, "Account"), "Wishlist"), "Leather Belt");
    }
}
