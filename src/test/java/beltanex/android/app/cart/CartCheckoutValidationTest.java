/*
 * Checks the cart's checkout button against the StandInServer's stock, changing stock on the
 * server's state after items were added, so the cart learns of it only from the server. The test
 * goes in order: a sold-out line refuses checkout until it is removed, then a quantity over stock
 * is refused by the shop and cut, and only then does checkout start the single-page checkout.
 */
package beltanex.android.app.cart;

import static beltanex.android.app.ScreenTestSupport.alertMessage;
import static beltanex.android.app.ScreenTestSupport.await;
import static beltanex.android.app.ScreenTestSupport.tap;
import static beltanex.android.app.ScreenTestSupport.nextScreen;
import static beltanex.android.app.ScreenTestSupport.startApp;
import static beltanex.android.app.cart.CartTestSupport.addToCart;
import static beltanex.android.app.cart.CartTestSupport.cartTexts;
import static beltanex.android.app.cart.CartTestSupport.checkout;
import static beltanex.android.app.cart.CartTestSupport.openCart;
import static beltanex.android.app.cart.CartTestSupport.priceDetail;
import static beltanex.android.app.catalog.CatalogApp.openCollection;
import static beltanex.android.app.cart.CartTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import beltanex.android.app.R;
import beltanex.android.app.activities.SinglePageCheckoutActivity;
import standin.ShopState;
import standin.StandInServer;

/** Checkout opens only for a cart the shop can fill; a sold-out line blocks it until it is removed, a line over stock until the cart shows what the shop allows. */
@RunWith(RobolectricTestRunner.class)
public class CartCheckoutValidationTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Finds a variant by id across all products; get() throws if no product has it, so an unknown
     * id fails the test at once.
     */
    private static ShopState.Variant variant(long id) {
        return server.state().products.stream().flatMap(p -> p.variants.stream()).filter(v -> v.id == id).findFirst().get();
    }

    @Test
    public void aSoldOutLineBlocksCheckoutUntilItIsRemovedAndALineOverStockIsCutToIt() {
        Activity list = openCollection(startApp(), "Accessories");
        addToCart(list, "Canvas Tote");
        addToCart(list, "Canvas Tote");
        addToCart(list, "Leather Belt");
        // Sold out on another channel before the cart is opened
        variant(2051).inventory = 0;
        // The cart opens after the stock change, so it shows the changed line as not available.
        Activity cart = openCart(list);
        await("the sold-out line", () -> cartTexts(cart).contains("Not available in store"));

        checkout(cart);
        await("the refusal", () -> alertMessage().equals("Please remove unavailable item!"));
        // No activity was started, so checkout stopped at the refusal.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        tap(row(cart, "Leather Belt").findViewById(R.id.shopping_cart_item_sold_out_remove_TextView));
        // 32.40 is the two totes left, 2 × 15.00 = 30.00, plus 8% tax.
        await("the line removed", () -> !cartTexts(cart).contains("Leather Belt") && "$32.40".equals(priceDetail(cart, "Total")));
        // One tote left in stock while the cart shows two: the shop refuses, and the cart shows what the shop allows
        variant(2031).inventory = 1;
        // Stock of the tote variant is now one while the cart asks for two, so this attempt is
        // refused by the shop.
        checkout(cart);
        await("the shop's refusal", () -> alertMessage().equals("Something went wrong. Please try again."));
        // 16.20 is one tote, 15.00 plus 8% tax, showing the cart took the shop's quantity.
        await("the quantity in stock", () -> cartTexts(cart).contains("Qty: 1") && "$16.20".equals(priceDetail(cart, "Total")));
        checkout(cart);
        assertEquals(SinglePageCheckoutActivity.class.getName(), nextScreen(cart).getComponent().getClassName());
    }
}
