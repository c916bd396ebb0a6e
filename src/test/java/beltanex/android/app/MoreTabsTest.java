package beltanex.android.app;

import static beltanex.android.app.ScreenTestSupport.awaitText;
import static beltanex.android.app.ScreenTestSupport.nextScreen;
import static beltanex.android.app.ScreenTestSupport.open;
import static beltanex.android.app.ScreenTestSupport.startApp;
import static beltanex.android.app.ScreenTestSupport.tapRow;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import beltanex.android.app.activities.MainActivityContainer;
import standin.StandInServer;

/** The tab bar's "More" tab lists the features after the first four; a tap opens one. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabsTest {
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
    public void theMoreTabListsTheRestOfTheFeatures() throws Exception {
        server.state().menuType = "7";
        Activity main = open(startApp());
        awaitText(main, "More");
        main.findViewById(R.id.main_menu_bottom_navigation).findViewById(4).performClick();
        awaitText(main, "Notifications");
        RecyclerView list = main.findViewById(R.id.tabs_top_more_layout_list_listview);
        assertEquals(6, list.getAdapter().getItemCount());
        tapRow(awaitText(main, "My orders"));
        Intent open = nextScreen(main);
        assertEquals(MainActivityContainer.class.getName(), open.getComponent().getClassName());
        assertEquals("CONTAINER_MY_ORDERS", new JSONObject(open.getStringExtra("feature_details")).getString("container_id"));
    }
}
