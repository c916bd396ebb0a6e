/*
 * Drives the cart's delivery picker against a StandInServer started once for the whole class. A
 * tote is added from a collection and the cart is opened, then the date button opens an alert
 * dialog of dates, and picking a date opens a second dialog of slots. nextChoice tells each dialog
 * apart from the one shown before it, so the steps must run in this order. The test ends by
 * checking that the cart shows both choices and that exactly two requests reached the delivery
 * host.
 */
package beltanex.android.app.cart;

import static beltanex.android.app.ScreenTestSupport.await;
import static beltanex.android.app.ScreenTestSupport.awaitText;
import static beltanex.android.app.ScreenTestSupport.tap;
import static beltanex.android.app.ScreenTestSupport.startApp;
import static beltanex.android.app.cart.CartTestSupport.addToCart;
import static beltanex.android.app.cart.CartTestSupport.awaitLoaded;
import static beltanex.android.app.cart.CartTestSupport.cartTexts;
import static beltanex.android.app.cart.CartTestSupport.openCart;
import static beltanex.android.app.catalog.CatalogApp.openCollection;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;

import beltanex.android.app.R;
import standin.StandInServer;

/** The cart's local delivery integration offers the free dates, then the free slots of the chosen date. */
@RunWith(RobolectricTestRunner.class)
public class CartLocalDeliveryTest {
    /**
     * Shared by every test in the class: started before the first test and stopped once after the
     * last.
     */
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
     * Waits until Robolectric's latest alert dialog is a different object from previous and is
     * showing, then returns it. Passing null accepts the first dialog shown; passing the dates
     * dialog waits for the slots dialog that follows it.
     */
    private static AlertDialog nextChoice(AlertDialog previous) {
        await("the choices", () -> ShadowAlertDialog.getLatestAlertDialog() != previous && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aDeliveryDateAndSlotAreChosenFromTheFreeOnes() {
        Activity list = openCollection(startApp(), "Accessories");
        addToCart(list, "Canvas Tote");
        Activity cart = openCart(list);
        await("the delivery fields", () -> cartTexts(cart).contains("Select a date"));

        awaitLoaded(cart);
        tap(cart.findViewById(R.id.ui_datepicker_btn));
        AlertDialog dates = nextChoice(null);
        // The expected first date is tomorrow in UTC, moved one day on when tomorrow is a Sunday.
        // For example, run on a Saturday, tomorrow is a Sunday, so the first date offered must be
        // the Monday after.
        LocalDate tomorrow = LocalDate.now(ZoneOffset.UTC).plusDays(1);
        String firstDate = (tomorrow.getDayOfWeek() == DayOfWeek.SUNDAY ? tomorrow.plusDays(1) : tomorrow).toString();
        assertEquals(firstDate, shadowOf(dates).getItems()[0].toString());
        tap(awaitText(dates.getWindow().getDecorView(), firstDate));

        AlertDialog slots = nextChoice(dates);
        assertTrue(shadowOf(slots).getItems().length > 0);
        assertEquals("09:00 - 12:00", shadowOf(slots).getItems()[0].toString());
        tap(awaitText(slots.getWindow().getDecorView(), "09:00 - 12:00"));
        await("the chosen slot", () -> cartTexts(cart).contains("09:00 - 12:00") && cartTexts(cart).contains(firstDate));
        // Exactly two requests to the delivery host are allowed, so any extra call during the two
        // picks fails the test.
        assertEquals(2, server.requests("delivery.app-maker.example").size());
    }
}
