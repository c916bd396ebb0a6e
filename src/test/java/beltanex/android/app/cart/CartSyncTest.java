/*
 * Checks that a signed-in customer's cart is merged with a cart stored by another device, through
 * the sync state that the StandInServer keeps in its cartSync map under one customer key.
 * otherDevice writes that remote cart with a version number. The app is expected to merge it and
 * write the result back one version higher, and sentBack waits for that version and reads the
 * merged variant quantities. The merge is checked twice, at sign-in and when the cart opens, and
 * then the shop's cart must hold every line and the screen must show no unavailable row.
 */
package beltanex.android.app.cart;

import static beltanex.android.app.ScreenTestSupport.await;
import static beltanex.android.app.ScreenTestSupport.startApp;
import static beltanex.android.app.account.AccountTestSupport.logIn;
import static beltanex.android.app.account.AccountTestSupport.openLogin;
import static beltanex.android.app.cart.CartTestSupport.addToCart;
import static beltanex.android.app.cart.CartTestSupport.cartTexts;
import static beltanex.android.app.cart.CartTestSupport.openCart;
import static beltanex.android.app.catalog.CatalogApp.openCollection;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import standin.StandInServer;

/** The cart the customer filled on another device is merged with this device's at sign-in and when the cart opens, and every line reaches the shop's cart. */
@RunWith(RobolectricTestRunner.class)
public class CartSyncTest {
    /**
     * The customer key under which both this device and the other read and write the synced cart.
     */
    private static final String JANE = "7001";
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** What the other device stored: its version and lines (product id, variant id, quantity and title of each). */
    private static void otherDevice(int version, Object... lines) {
        // lines is read four values at a time: product id, variant id, quantity and title, so
        // eight values give two lines. A length that is not a multiple of four throws
        // ArrayIndexOutOfBoundsException.
        List<Map<String, Object>> cart = new ArrayList<>();
        for (int i = 0; i < lines.length; i += 4) {
            cart.add(Map.of("product_id", lines[i], "variant_id", lines[i + 1], "quantity", lines[i + 2], "details", Map.of("product_title", lines[i + 3], "final_price", "1000")));
        }
        // Replaces whatever is stored for the customer, so each call sets the other device's whole
        // cart, not a change to it.
        server.state().cartSync.put(JANE, Map.of("version", version, "currency", "USD", "cart", cart));
    }

    /** Variant id to quantity, of the cart this device sent back, once it is at this version. */
    @SuppressWarnings("unchecked")
    private static Map<String, Integer> sentBack(int version) {
        // The wait is on the version because the app writes back asynchronously, and an earlier
        // read would return the other device's own cart. Collectors.toMap throws on a duplicate
        // variant id, so a merge that leaves two lines for one variant fails here.
        await("version " + version, () -> ((Number) server.state().cartSync.get(JANE).get("version")).intValue() == version);
        return ((List<Map<String, Object>>) server.state().cartSync.get(JANE).get("cart")).stream()
                .collect(Collectors.toMap(l -> String.valueOf(l.get("variant_id")), l -> ((Number) l.get("quantity")).intValue()));
    }

    @Test
    public void anotherDevicesCartIsMergedAtSignInAndWhenTheCartOpens() {
        Intent main = startApp();
        Activity list = openCollection(main, "Accessories");
        addToCart(list, "Canvas Tote");
        addToCart(list, "Canvas Tote");
        // The tote is added twice above while the other device also holds 2 of variant 2031.
        // sentBack(5) expects 2 for that variant, so the merge must not add the two carts'
        // quantities together.
        otherDevice(4, "1004", "2031", 2, "Canvas Tote", "1006", "2051", 1, "Leather Belt");

        logIn(openLogin(main), "jane@example.com", "secret123");
        // Version 4 was stored, so the merge at sign-in must write back version 5, holding the
        // tote and the belt.
        assertEquals(Map.of("2031", 2, "2051", 1), sentBack(5));

        // Meanwhile the other device adds coffee
        otherDevice(6, "1004", "2031", 2, "Canvas Tote", "1006", "2051", 1, "Leather Belt", "1003", "2021", 1, "House Coffee Beans");
        // Opening the cart merges again: the stored version 6, with coffee added, must come back
        // as version 7 with all three variants.
        Activity cart = openCart(list);
        assertEquals(Map.of("2031", 2, "2051", 1, "2021", 1), sentBack(7));
        // The shop's cart fills asynchronously, so the test waits for its first cart to hold three
        // lines before comparing. Its variant ids are compared as long keys, for example 2031L.
        await("every line in the shop's cart", () -> !server.state().carts.isEmpty() && server.state().carts.values().iterator().next().lines.size() == 3);
        assertEquals(Map.of(2031L, 2, 2051L, 1, 2021L, 1), server.state().carts.values().iterator().next().lines.stream().collect(Collectors.toMap(l -> l.variantId, l -> l.quantity)));
        assertFalse(cartTexts(cart).toString(), cartTexts(cart).contains("Not available in store"));
    }
}
