package beltanex.android.app.cart;

import static beltanex.android.app.cart.CartTestSupport.openCart;
import static beltanex.android.app.cart.CartTestSupport.row;
import static beltanex.android.app.cart.CartTestSupport.shown;
import static beltanex.android.app.cart.CartTestSupport.startApp;
import static beltanex.android.app.cart.CartTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import ecommerce.plobalapps.shopify.account.CustomerLogin;
import ecommerce.privaza.shopify.common.SDKUtility;
import privaza.android.baselib.callbacks.TaskCallback;
import standin.StandInServer;

/** Job 25: a cart the customer filled on another device shows in this device's cart after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class CartSyncTest {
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
    public void aCartFromAnotherDeviceIsMergedIn() throws Exception {
        startApp();
        Object[] answer = new Object[1];
        new CustomerLogin(8, null, RuntimeEnvironment.getApplication(), "jane@example.com", "secret123", new TaskCallback() {
            @Override
            public void onTaskCompleted(Object response) {
                answer[0] = "signed in";
            }

            @Override
            public void onTaskFailed(Object error) {
                answer[0] = error;
            }
        }).execute();
        waitFor(() -> answer[0] != null, "the sign-in");
        // What the other device stored: two black tees in M
        server.state().cartSync.put(SDKUtility.getCustomer().id, Map.of("version", 4, "currency", "USD", "cart", List.of(Map.of(
                "product_id", "1001", "variant_id", "2002", "quantity", 2, "details", Map.of("product_title", "Classic Tee", "final_price", "2000")))));

        Activity cart = openCart();
        waitFor(() -> shown(cart).contains("Classic Tee"), "the merged cart");
        assertTrue(CartTestSupport.texts(row(cart, "Classic Tee")).contains("Qty: 2"));
    }
}
