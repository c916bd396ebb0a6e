package ecommerce.privaza.shopify.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import ecommerce.plobalapps.shopify.account.orders.CancelOrderRequest;
import ecommerce.privaza.shopify.buy3.model.Customer;
import ecommerce.privaza.shopify.common.LibConstants;
import ecommerce.privaza.shopify.common.SDKUtility;

import io.reactivex.observers.TestObserver;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.model.ConfigModel;
import standin.StandInServer;

/** The signed-in customer's order list, and cancelling an order through the shop's Admin API. */
@RunWith(RobolectricTestRunner.class)
public class CustomerOrdersTest {
    private static StandInServer server;
    private Activity activity;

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
        activity = Robolectric.buildActivity(Activity.class).create().get();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("shop_url", StandInServer.SHOP_HOST)
                .putString("sdk_api_key", server.state().credentials.get("sdk_api_key"))
                .putString("app_token", server.state().credentials.get("app_token"))
                .commit();
        SDKUtility.getInstance(context).initializeBuyClient();
        SDKUtility.setCustomerAccessToken(new Customer.CustomerAccessToken(server.state().issueToken(server.state().customers.get(7001L)).token, null));
    }

    @Test
    public void theOrdersComeNewestFirstAndTheUnshippedOneCanBeCancelled() throws InterruptedException {
        AtomicReference<Object> page = new AtomicReference<>();
        new CustomerOrdersTask(activity, "", new TaskCallback() {
            @Override public void onTaskCompleted(Object response) { page.set(response); }
            @Override public void onTaskFailed(Object error) { page.set(error); }
        }).execute();
        for (int i = 0; i < 500 && page.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ConfigModel orders = (ConfigModel) page.get();
        @SuppressWarnings("unchecked") ArrayList<Customer.Order> list = (ArrayList<Customer.Order>) orders.object1;
        assertEquals(2, list.size());
        assertEquals(Integer.valueOf(1002), list.get(0).orderNumber);
        assertEquals(Integer.valueOf(1001), list.get(1).orderNumber);
        assertFalse((Boolean) orders.object3);

        String cancel = "https://" + StandInServer.SHOP_HOST + LibConstants.URL.ORDER_CANCEL_URL;
        TestObserver<String> shipped = new CancelOrderRequest(activity, cancel.replace("{order_id}", list.get(1).id), "orders").execute().test();
        shipped.awaitTerminalEvent();
        shipped.assertError(e -> e.getMessage().contains("fulfilled"));

        TestObserver<String> open = new CancelOrderRequest(activity, cancel.replace("{order_id}", list.get(0).id), "orders").execute().test();
        open.awaitTerminalEvent();
        assertTrue(open.values().get(0).contains("\"cancel_reason\""));
        assertNotNull(server.state().orders.get(5002L).canceledAt);
    }
}
