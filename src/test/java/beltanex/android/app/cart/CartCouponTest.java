/*
 * Exercises the cart's coupon sheet against the StandInServer: an unknown code is refused with an
 * error on the sheet's input and leaves the server's cart without codes, while a known one is
 * stored on that cart and changes the total. Afterwards span compares the vertical places of views
 * in the window, to check the footer's order and that the item list ends above the Checkout
 * button.
 */
package beltanex.android.app.cart;

import static beltanex.android.app.ScreenTestSupport.await;
import static beltanex.android.app.ScreenTestSupport.tap;
import static beltanex.android.app.ScreenTestSupport.findText;
import static beltanex.android.app.ScreenTestSupport.idle;
import static beltanex.android.app.ScreenTestSupport.startApp;
import static beltanex.android.app.cart.CartTestSupport.addToCart;
import static beltanex.android.app.cart.CartTestSupport.cartTexts;
import static beltanex.android.app.cart.CartTestSupport.coupon;
import static beltanex.android.app.cart.CartTestSupport.openCart;
import static beltanex.android.app.catalog.CatalogApp.openCollection;
import static beltanex.android.app.cart.CartTestSupport.priceDetail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import beltanex.android.app.R;
import standin.ShopState;
import standin.StandInServer;

/** A coupon typed in the cart's coupon sheet is applied to the Storefront cart, or refused. */
@RunWith(RobolectricTestRunner.class)
public class CartCouponTest {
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
     * Returns the view's top and bottom in window coordinates, from getLocationInWindow's y and
     * the view's height.
     */
    private static int[] span(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new int[]{at[1], at[1] + view.getHeight()};
    }

    @Test
    public void aCodeTheShopHasIsAppliedAndOneItDoesNotHaveIsRefused() {
        Activity list = openCollection(startApp(), "Accessories");
        addToCart(list, "Canvas Tote");
        addToCart(list, "Leather Belt");
        Activity cart = openCart(list);
        View screen = cart.getWindow().getDecorView();
        // Waiting for a Total row makes sure the cart has loaded before the coupon sheet is used.
        await("the cart", () -> priceDetail(cart, "Total") != null);

        Dialog sheet = coupon(cart, "NOPE");
        TextInputLayout input = sheet.findViewById(R.id.coupon_input_layout);
        assertEquals("The coupon could not be applied", input.getError().toString());
        // The first cart on the server is taken as the app's cart; the class's only test is the
        // one that makes it.
        ShopState.Cart serverCart = server.state().carts.values().iterator().next();
        assertTrue(serverCart.codes.isEmpty());
        // The refused code was looked up once on the server.
        assertEquals(1, server.requests("read-discount").size());

        ((EditText) sheet.findViewById(R.id.coupon_input)).setText("FLAT5");
        tap(sheet.findViewById(R.id.apply_button));
        // The sheet closing and the row appearing together mark the code as applied.
        await("the discount", () -> !sheet.isShowing() && cartTexts(cart).contains("FLAT5 Discount applied"));
        assertEquals(List.of("FLAT5"), serverCart.codes);
        // $45.00 less $5.00, with 8% tax
        assertEquals("$43.20", priceDetail(cart, "Total"));
        // The footer reads line by line, and in the window the list ends above the Checkout button
        assertTrue(span(findText(screen, "FLAT5 Discount applied"))[1] <= span(findText(screen, "You saved $5.00"))[0]);
        View lines = cart.findViewById(R.id.layout_shopping_cart_items);
        // requestLayout and a short idle let a layout pass run, so the list's height is current
        // before its bottom is measured.
        lines.requestLayout();
        idle(Duration.ofMillis(100));
        assertTrue(span(lines)[1] <= span(cart.findViewById(R.id.btn_place_order))[0]);
    }
}
