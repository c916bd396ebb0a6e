package beltanex.android.app;

import static beltanex.android.app.ScreenTestSupport.await;
import static beltanex.android.app.ScreenTestSupport.awaitText;
import static beltanex.android.app.ScreenTestSupport.nextScreen;
import static beltanex.android.app.ScreenTestSupport.signIn;
import static beltanex.android.app.ScreenTestSupport.startApp;
import static beltanex.android.app.ScreenTestSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import beltanex.android.app.activities.MainActivityContainer;
import beltanex.android.app.activities.MyOrdersDetailsActivity;
import privaza.android.baselib.cart.CartHelper;
import privaza.android.baselib.model.LocalCart;
import standin.StandInServer;

/** The signed-in customer's orders, an order's details and its actions: track, reorder, cancel with refund. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Signs Jane in and opens My orders as the main screen's row does, then taps the order. */
    private static MyOrdersDetailsActivity openOrder(String number) {
        startApp();
        signIn("jane@example.com", "secret123");
        Intent orders = new Intent().putExtra("feature_details", "{\"app_feature_id\":\"108\",\"feature_id\":\"my_orders\","
                + "\"feature_name\":\"My orders\",\"container_id\":\"CONTAINER_MY_ORDERS\",\"layout_id\":\"version_1\"}");
        Activity list = Robolectric.buildActivity(MainActivityContainer.class, orders).setup().get();
        tapRow(awaitText(list, "Order #" + number));
        Intent details = nextScreen(list);
        return Robolectric.buildActivity(MyOrdersDetailsActivity.class, details).setup().get();
    }

    @Test
    public void myOrdersListsTheCustomersOrdersAndOpensOne() throws Exception {
        MyOrdersDetailsActivity details = openOrder("1001");
        tapRow(awaitText(details, "Track Order"));
        assertNull("a fulfilled order cannot be cancelled", ScreenTestSupport.findText(details.getWindow().getDecorView(), "Cancel Order"));
        JSONObject track = new JSONObject(nextScreen(details).getStringExtra("feature_details"));
        assertEquals("https://tracking.demo-shop.example/track?order=%231001&email=jane@example.com",
                track.getJSONObject("elements_json").getString("webview_url"));
        int lines = CartHelper.INSTANCE.countLines(LocalCart.getInstance());
        tapRow(awaitText(details, "Reorder"));
        assertEquals("2", new JSONObject(nextScreen(details).getStringExtra("feature_details")).getString("container_id"));
        assertEquals(lines + 2, CartHelper.INSTANCE.countLines(LocalCart.getInstance()));
    }

    @Test
    public void cancellingAnUnfulfilledOrderRefundsIt() {
        MyOrdersDetailsActivity details = openOrder("1002");
        tapRow(awaitText(details, "Cancel Order"));
        await(() -> !server.requests("/refunds.json").isEmpty());
        assertEquals(1, server.requests("/orders/5002/cancel.json").size());
        assertEquals("REFUNDED", server.state().orders.get(5002L).financialStatus);
    }
}
