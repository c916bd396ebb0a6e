package beltanex.android.app;

import static beltanex.android.app.ScreenTestSupport.await;
import static beltanex.android.app.ScreenTestSupport.startApp;
import static org.junit.Assert.assertEquals;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The app's push notification channels (a build setting) are created with CleverTap as the app starts. */
@RunWith(RobolectricTestRunner.class)
public class PushChannelsTest {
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
    public void theAppsPushChannelsAreCreatedAtStart() {
        startApp();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> manager.getNotificationChannel("offers") != null);
        NotificationChannel orders = manager.getNotificationChannel("orders");
        assertEquals("Orders", orders.getName().toString());
        assertEquals("Updates on your orders", orders.getDescription());
        assertEquals(NotificationManager.IMPORTANCE_MAX, orders.getImportance());
    }
}
