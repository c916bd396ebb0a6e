/*
 * Starts the app from its launcher against a fresh StandInServer for each test and checks which
 * screen the launch leads to, given the init config the server serves. startApp returns the intent
 * of the screen the launcher chose, which open turns into that activity so its views can be laid
 * out and read. One test checks the main menu, stored settings and push channel; the other makes
 * the server report maintenance.
 */
package beltanex.android.app.activities;

import static beltanex.android.app.ScreenTestSupport.await;
import static beltanex.android.app.ScreenTestSupport.awaitText;
import static beltanex.android.app.ScreenTestSupport.layOut;
import static beltanex.android.app.ScreenTestSupport.open;
import static beltanex.android.app.ScreenTestSupport.shown;
import static beltanex.android.app.ScreenTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import beltanex.android.app.MainMenuTypeThree;
import standin.StandInServer;

/** The launcher loads the init config from the app maker's API, stores it, starts the SDKs and opens the screen it calls for. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private StandInServer server;

    @Before
    public void startServer() {
        server = StandInServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void opensTheMainScreenBuiltFromTheInitConfigLessTheFeaturesItHides() {
        // Hiding this feature id on the server is what removes Lookbook from the menu, as the last
        // assertion checks.
        server.state().hiddenFeatureIds.add("106");
        Intent next = startApp();
        // The launcher's chosen screen is read from the intent's component before anything is
        // opened.
        assertEquals(MainMenuTypeThree.class.getName(), next.getComponent().getClassName());
        Activity main = open(next);
        View root = main.getWindow().getDecorView();
        layOut(root);
        List<String> texts = shown(root);
        assertTrue(texts.toString(), texts.containsAll(List.of("Demo Shop", "Home", "Shop", "Cart", "Account", "Notifications", "About", "My orders", "Contact us")));
        assertFalse(texts.toString(), texts.contains("Lookbook"));
        // the checkout section comes late in the store settings: no section before it failed
        assertEquals("list", main.getSharedPreferences(main.getPackageName(), 0).getString("shipping_view_type", ""));
        // the app's push channels (a build setting) are made with CleverTap at the start
        NotificationManager push = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is not there at once, so the test waits for the orders channel before
        // reading it.
        await("the push channels", () -> push.getNotificationChannel("orders") != null);
        NotificationChannel orders = push.getNotificationChannel("orders");
        // Joining name, description and importance into one string lets a single assertion show
        // all three on failure.
        assertEquals("Orders; Updates on your orders; " + NotificationManager.IMPORTANCE_MAX, orders.getName() + "; " + orders.getDescription() + "; " + orders.getImportance());
    }

    @Test
    public void aStoreUnderMaintenanceShowsTheServersMessage() {
        // The maintenance message given here must reach the maintenance screen unchanged.
        server.setMaintenance("We are restocking, back at noon.");
        Intent next = startApp();
        assertEquals(ForceMaintenanceActivity.class.getName(), next.getComponent().getClassName());
        awaitText(open(next), "We are restocking, back at noon.");
    }
}
