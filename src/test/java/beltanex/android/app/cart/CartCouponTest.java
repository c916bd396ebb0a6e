package beltanex.android.app.cart;

import static beltanex.android.app.cart.CartTestSupport.addToCart;
import static beltanex.android.app.cart.CartTestSupport.openCart;
import static beltanex.android.app.cart.CartTestSupport.priceDetail;
import static beltanex.android.app.cart.CartTestSupport.shown;
import static beltanex.android.app.cart.CartTestSupport.startApp;
import static beltanex.android.app.cart.CartTestSupport.viewWithText;
import static beltanex.android.app.cart.CartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import beltanex.android.app.R;
import standin.ShopState;
import standin.StandInServer;

/** Job 22: a coupon typed in the cart's coupon sheet is applied to the Storefront cart, or refused. */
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

    private static List<String> codes() {
        return server.state().carts.values().iterator().next().codes;
    }

    private static Dialog applyCoupon(Activity cart, String code) {
        ((View) viewWithText(cart.getWindow().getDecorView(), TextView.class, "Apply coupon").getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.coupon_input)).setText(code);
        sheet.findViewById(R.id.apply_button).performClick();
        return sheet;
    }

    @Test
    public void aCodeTheShopHasIsAppliedAndOneItDoesNotHaveIsRefused() throws Exception {
        startApp();
        addToCart("2001", 2);
        Activity cart = openCart();
        waitFor(() -> shown(cart).contains("Classic Tee") && priceDetail(cart, "Total") != null, "the cart");

        Dialog sheet = applyCoupon(cart, "NOPE");
        TextInputLayout input = sheet.findViewById(R.id.coupon_input_layout);
        waitFor(() -> input.getError() != null && input.getError().length() > 0, "the refusal");
        assertEquals("The coupon could not be applied", input.getError().toString());
        assertTrue(codes().isEmpty());
        assertEquals(1, server.requests("read-discount").size());

        ((EditText) sheet.findViewById(R.id.coupon_input)).setText("SAVE10");
        sheet.findViewById(R.id.apply_button).performClick();
        waitFor(() -> !sheet.isShowing() && shown(cart).contains("SAVE10 Discount applied"), "the discount");
        assertEquals(List.of("SAVE10"), codes());
        assertTrue(shown(cart).toString(), shown(cart).contains("You saved $4.00"));
        ShopState.Cart serverCart = server.state().carts.values().iterator().next();
        assertEquals("$" + server.state().totals(serverCart.lines, serverCart.codes, null, null, serverCart.countryCode).total().toPlainString(),
                priceDetail(cart, "Total"));
    }
}
