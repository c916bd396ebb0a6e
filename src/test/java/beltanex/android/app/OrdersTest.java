/*
 * Checks a signed-in customer's orders against one StandInServer shared by the class. Each test
 * starts the app and signs in, then reaches an order through Account and My orders using
 * openOrder. openOrder also keeps the list screen so a test can later lay it out and count its
 * rows. Orders placed through order() go into the server's state, where lastOrder reads back the
 * lines of the newest one. Reorder, tracking and cancel results are checked both on screen and in
 * the requests the server recorded.
 */
package beltanex.android.app;

import static beltanex.android.app.ScreenTestSupport.await;
import static beltanex.android.app.ScreenTestSupport.awaitText;
import static beltanex.android.app.ScreenTestSupport.find;
import static beltanex.android.app.ScreenTestSupport.findText;
import static beltanex.android.app.ScreenTestSupport.layOut;
import static beltanex.android.app.ScreenTestSupport.nextScreen;
import static beltanex.android.app.ScreenTestSupport.openFeature;
import static beltanex.android.app.ScreenTestSupport.openRow;
import static beltanex.android.app.ScreenTestSupport.shown;
import static beltanex.android.app.account.AccountTestSupport.signIn;
import static beltanex.android.app.ScreenTestSupport.startApp;
import static beltanex.android.app.ScreenTestSupport.open;
import static beltanex.android.app.ScreenTestSupport.tap;
import static beltanex.android.app.ScreenTestSupport.tapRow;
import static beltanex.android.app.cart.CartTestSupport.addToCart;
import static beltanex.android.app.cart.CartTestSupport.checkout;
import static beltanex.android.app.cart.CartTestSupport.continueShopping;
import static beltanex.android.app.cart.CartTestSupport.openCart;
import static beltanex.android.app.catalog.CatalogApp.openCollection;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import beltanex.android.app.activities.MainActivityContainer;
import beltanex.android.app.activities.CheckoutTestSupport;
import standin.StandInServer;

/** The signed-in customer's orders from the account screen, an order's details and its actions: track, reorder (after orders placed from the cart), cancel with refund. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    private static StandInServer server;
    /**
     * The launcher's next-screen intent, taken before each test. A test may replace it with the
     * intent continueShopping returns, so later steps start from the current main screen.
     */
    private Intent main;
    /**
     * The My orders screen that openOrder opened last; it stays open while the details screen is
     * tested.
     */
    private Activity list;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void signInJane() {
        // Signing in before every test means each test starts with a session, and openOrder
        // reaches the list without a login screen.
        main = startApp();
        signIn(main, "jane@example.com", "secret123");
    }

    /** Opens My orders from the account screen and taps the order (the list laid out whole, as scrolled to it). */
    private Activity openOrder(String number) {
        // Each call opens a fresh Account screen and a fresh list, so the field always holds the
        // newest list.
        list = openRow(openFeature(main, "Account"), "My orders");
        // The text is searched in the whole decor view, laid out tall, so orders below the first
        // screenful are found too.
        tapRow(awaitText(list.getWindow().getDecorView(), "Order #" + number));
        return open(nextScreen(list));
    }

    private static JSONObject feature(Intent screen) throws Exception {
        // Fails at once if the tap opened some other screen, before the extra is parsed.
        assertEquals(MainActivityContainer.class.getName(), screen.getComponent().getClassName());
        return new JSONObject(screen.getStringExtra("feature_details"));
    }

    @Test
    public void myOrdersListsEachOrderOnceAndTracksAnOrderAndItsShipment() throws Exception {
        Activity details = openOrder("1001");
        awaitText(details, "Order #1001");
        // findText returns null when no view shows the text, so assertNull checks that the button
        // is absent.
        assertNull("a fulfilled order cannot be cancelled", findText(details.getWindow().getDecorView(), "Cancel Order"));
        tapRow(awaitText(details, "Track"));
        // Track opens a container page whose elements_json carries the web page to load.
        JSONObject shipment = feature(nextScreen(details));
        assertEquals("4", shipment.getString("container_id"));
        assertEquals("https://tracking.demo-shop.example/1Z999AA10123456784", shipment.getJSONObject("elements_json").getString("webview_url"));
        tapRow(awaitText(details, "Track Order"));
        // The # in the order number appears percent-encoded as %23 in the query.
        assertEquals("https://tracking.demo-shop.example/track?order=%231001&email=jane@example.com",
                feature(nextScreen(details)).getJSONObject("elements_json").getString("webview_url"));
        // The list is laid out again because rows bound since the last layout would otherwise be
        // missing from shown.
        layOut(list.getWindow().getDecorView());
        List<String> orders = shown(list.getWindow().getDecorView());
        // Counting each order's text exactly once catches a list that adds rows a second time; the
        // whole list is the failure message.
        assertEquals(orders.toString(), 1, Collections.frequency(orders, "Order #1001"));
        assertEquals(orders.toString(), 1, Collections.frequency(orders, "Order #1002"));
    }

    /** The cart's Checkout, the checkout made for the customer's default address and a card, and Pay: the order's page. */
    private static Activity order(Activity cart) {
        // Waiting for the Standard shipping option ensures the checkout has loaded the address and
        // rates before a card is entered.
        checkout(cart);
        Activity checkout = open(nextScreen(cart));
        awaitText(checkout, "Standard");
        CheckoutTestSupport.INSTANCE.card(checkout, "4242 4242 4242 4242");
        CheckoutTestSupport.INSTANCE.pay(checkout);
        // Paying opens the order's page, which is returned so the caller can continue shopping
        // from it.
        return open(nextScreen(checkout));
    }

    private static List<Long> lastOrder() {
        // Picks the order with the highest number, which is the one placed last, and lists its
        // lines' variant ids; get throws if the server holds no orders.
        return server.state().orders.values().stream().max(Comparator.comparingInt(o -> o.number)).get().lines.stream().map(l -> l.variantId).collect(Collectors.toList());
    }

    private static List<String> cartShows(Activity cart) {
        View page = cart.getWindow().getDecorView();
        // Laying the cart out tall first makes every line appear in shown.
        layOut(page);
        return shown(page);
    }

    @Test
    public void eachOrderTakesJustItsCartAndAReorderFillsANewCartWithJustItsLinesAtUnitPrices() throws Exception {
        // A reorder's cart becomes an order, then a cart filled after it another: each order holds just its own lines
        Activity cart = openRow(openOrder("1002"), "Reorder");
        // Waiting for the reordered item confirms the cart was filled before checkout starts.
        awaitText(cart, "Denim Jacket");
        main = continueShopping(order(cart));
        // The order holds one variant id only, so none of the earlier cart's lines leaked into it.
        assertEquals(List.of(2011L), lastOrder());
        Activity list = openCollection(main, "Accessories");
        addToCart(list, "Canvas Tote");
        cart = openCart(list);
        awaitText(cart, "Canvas Tote");
        main = continueShopping(order(cart));
        // Likewise, the second order holds only the tote's line and nothing from the reorder
        // placed before it.
        assertEquals(List.of(2031L), lastOrder());

        Activity reorder = openRow(openOrder("1001"), "Reorder");
        // The reorder opens container 2, and the cart contents are then polled until both items
        // and the total show.
        assertEquals("2", feature(reorder.getIntent()).getString("container_id"));
        await(() -> cartShows(reorder).containsAll(List.of("Classic Tee", "Canvas Tote", "$59.40")), () -> cartShows(reorder).toString());
        // The app started again: its cart still holds just the reordered lines
        Activity again = openCart(openCollection(startApp(), "Accessories"));
        // A new launch must read the cart back from what was stored, so the same lines and total
        // must appear again.
        await(() -> cartShows(again).containsAll(List.of("Classic Tee", "Canvas Tote", "$59.40")), () -> cartShows(again).toString());
        // Exactly two "Qty:" rows means two lines, so the restart did not duplicate the reordered
        // items.
        assertEquals(cartShows(again).toString(), 2, cartShows(again).stream().filter(t -> t.startsWith("Qty:")).count());
        // One more tee: the cart kept for the customer's other devices has the tee at its unit price
        tap(find(again.getWindow().getDecorView(), v -> v.getId() == R.id.product_item_addtocart_plus));
        // Reads the cart kept under key 7001 in the server's sync map; when that entry is absent,
        // an empty list takes its place, so the wait below keeps polling.
        @SuppressWarnings("unchecked") Supplier<List<Map<String, Map<String, Object>>>> synced =
                () -> (List<Map<String, Map<String, Object>>>) server.state().cartSync.getOrDefault("7001", Map.of("cart", List.of())).get("cart");
        await(() -> !synced.get().isEmpty());
        // Only the first line is checked, which is the line whose plus button find reached first
        // in the cart.
        assertEquals(2000.0, synced.get().get(0).get("details").get("final_price"));
        // Each order emptied the cart once for the other devices
        assertEquals(2, server.requests("update_metafields").stream().filter(r -> r.json().getAsJsonObject().getAsJsonArray("to_update").isEmpty()).count());
    }

    @Test
    public void cancellingAnUnfulfilledOrderRefundsItAndShowsItsNewState() {
        Activity details = openOrder("1002");
        tapRow(awaitText(details, "Cancel Order"));
        awaitText(details, "Payment status : Refunded");
        // Exactly one cancel request and one refund request: a repeated tap or retry would show up
        // as a count of two.
        assertEquals(1, server.requests("/orders/5002/cancel.json").size());
        assertEquals(1, server.requests("/refunds.json").size());
    }
}
