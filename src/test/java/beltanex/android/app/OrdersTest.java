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
import static beltanex.android.app.ScreenTestSupport.signIn;
import static beltanex.android.app.ScreenTestSupport.startApp;
import static beltanex.android.app.ScreenTestSupport.tapRow;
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
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import beltanex.android.app.activities.MainActivityContainer;
import ecommerce.privaza.shopify.checkout.CartResetter;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;
import standin.StandInServer;

/** The signed-in customer's orders from the account screen, an order's details and its actions: track, reorder, cancel with refund. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    private static StandInServer server;
    private Intent main;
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
        main = startApp();
        signIn("jane@example.com", "secret123");
    }

    /** Opens My orders from the account screen and taps the order. */
    private Activity openOrder(String number) {
        list = openRow(openFeature(main, "Account"), "My orders");
        return openRow(list, "Order #" + number);
    }

    private static JSONObject feature(Intent screen) throws Exception {
        assertEquals(MainActivityContainer.class.getName(), screen.getComponent().getClassName());
        return new JSONObject(screen.getStringExtra("feature_details"));
    }

    @Test
    public void myOrdersListsEachOrderOnceAndTracksAnOrderAndItsShipment() throws Exception {
        Activity details = openOrder("1001");
        awaitText(details, "Order #1001");
        assertNull("a fulfilled order cannot be cancelled", findText(details.getWindow().getDecorView(), "Cancel Order"));
        tapRow(awaitText(details, "Track"));
        JSONObject shipment = feature(nextScreen(details));
        assertEquals("4", shipment.getString("container_id"));
        assertEquals("https://tracking.demo-shop.example/1Z999AA10123456784", shipment.getJSONObject("elements_json").getString("webview_url"));
        tapRow(awaitText(details, "Track Order"));
        assertEquals("https://tracking.demo-shop.example/track?order=%231001&email=jane@example.com",
                feature(nextScreen(details)).getJSONObject("elements_json").getString("webview_url"));
        layOut(list.getWindow().getDecorView());
        List<String> orders = shown(list.getWindow().getDecorView());
        assertEquals(orders.toString(), 1, Collections.frequency(orders, "Order #1001"));
        assertEquals(orders.toString(), 1, Collections.frequency(orders, "Order #1002"));
    }

    @Test
    public void aReorderAfterAnOrderFillsANewCartWithJustItsLinesAtUnitPrices() throws Exception {
        Activity details = openOrder("1002");
        awaitText(openRow(details, "Reorder"), "Denim Jacket");
        // That cart became an order: the order's confirmation resets the cart
        TestObserver<?> reset = new CartResetter(RuntimeEnvironment.getApplication(), false).clearCheckout().subscribeOn(Schedulers.io()).test();
        await(() -> reset.valueCount() == 1);

        details = openOrder("1001");
        Activity cart = openRow(details, "Reorder");
        assertEquals("2", feature(cart.getIntent()).getString("container_id"));
        View page = cart.getWindow().getDecorView();
        await(() -> {
            layOut(page);
            return shown(page).containsAll(List.of("Classic Tee", "Canvas Tote", "$59.40"));
        }, () -> shown(page).toString());
        // One more tee: the cart kept for the customer's other devices has the tee at its unit price
        find(page, v -> v.getId() == R.id.product_item_addtocart_plus).performClick();
        @SuppressWarnings("unchecked") Supplier<List<Map<String, Map<String, Object>>>> synced =
                () -> (List<Map<String, Map<String, Object>>>) server.state().cartSync.getOrDefault("7001", Map.of("cart", List.of())).get("cart");
        await(() -> !synced.get().isEmpty());
        assertEquals(2000.0, synced.get().get(0).get("details").get("final_price"));
    }

    @Test
    public void cancellingAnUnfulfilledOrderRefundsItAndShowsItsNewState() {
        Activity details = openOrder("1002");
        tapRow(awaitText(details, "Cancel Order"));
        awaitText(details, "Payment status : Refunded");
        assertEquals(1, server.requests("/orders/5002/cancel.json").size());
        assertEquals(1, server.requests("/refunds.json").size());
    }
}
