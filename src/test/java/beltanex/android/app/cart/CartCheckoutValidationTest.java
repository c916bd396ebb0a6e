package beltanex.android.app.cart;

import static beltanex.android.app.cart.CartTestSupport.addToCart;
import static beltanex.android.app.cart.CartTestSupport.alertMessage;
import static beltanex.android.app.cart.CartTestSupport.openCart;
import static beltanex.android.app.cart.CartTestSupport.row;
import static beltanex.android.app.cart.CartTestSupport.shown;
import static beltanex.android.app.cart.CartTestSupport.startApp;
import static beltanex.android.app.cart.CartTestSupport.viewWithText;
import static beltanex.android.app.cart.CartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import beltanex.android.app.R;
import beltanex.android.app.activities.SinglePageCheckoutActivity;
import standin.StandInServer;

/** Job 26: checkout opens only for a cart the shop can fill; a sold-out line blocks it until it is removed. */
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

    @Test
    public void aSoldOutLineBlocksCheckoutUntilItIsRemoved() throws Exception {
        startApp();
        addToCart("2002", 1);
        addToCart("2031", 1);
        // Sold out on another channel before the cart is opened
        server.state().products.stream().flatMap(p -> p.variants.stream()).filter(v -> v.id == 2002).findFirst().get().inventory = 0;
        Activity cart = openCart();
        waitFor(() -> shown(cart).contains("Not available in store"), "the sold-out line");

        viewWithText(cart.getWindow().getDecorView(), CheckBox.class, "I accept the terms of sale").setChecked(true);
        cart.findViewById(R.id.btn_place_order).performClick();
        waitFor(() -> alertMessage().equals("Please remove unavailable item!"), "the refusal");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        row(cart, "Classic Tee").findViewById(R.id.shopping_cart_item_sold_out_remove_TextView).performClick();
        waitFor(() -> !shown(cart).contains("Classic Tee"), "the line removed");
        cart.findViewById(R.id.btn_place_order).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(cart).getNextStartedActivity()) != null, "the checkout");
        assertEquals(SinglePageCheckoutActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
