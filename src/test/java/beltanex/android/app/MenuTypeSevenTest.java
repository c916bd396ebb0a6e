package beltanex.android.app;

import static beltanex.android.app.ScreenTestSupport.await;
import static beltanex.android.app.ScreenTestSupport.awaitText;
import static beltanex.android.app.ScreenTestSupport.nextScreen;
import static beltanex.android.app.ScreenTestSupport.open;
import static beltanex.android.app.ScreenTestSupport.startApp;
import static beltanex.android.app.ScreenTestSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

import beltanex.android.app.activities.MainActivityContainer;
import standin.StandInServer;

/** Main screen type seven: its tab bar, the in-app update checked as a tab opens over the shown one (Google Play is the served FakeAppUpdateManager, handed out by the factory the app calls), and the More tab listing the features after the first four. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MenuTypeSevenTest.FakePlayFactory.class)
public class MenuTypeSevenTest {
    private static StandInServer server;

    @Implements(AppUpdateManagerFactory.class)
    public static class FakePlayFactory {
        static FakeAppUpdateManager play;

        @Implementation
        protected static AppUpdateManager create(Context context) {
            return play;
        }
    }

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void typeSeven() {
        server.state().menuType = "7";
        FakePlayFactory.play = new FakeAppUpdateManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theFeaturesShowAsTabsWhereATabSwitchOffersTheUpdateThatIsThenInstalled() {
        FakePlayFactory.play.setUpdateAvailable(131);
        Intent next = startApp();
        assertEquals(MainMenuTypeSeven.class.getName(), next.getComponent().getClassName());
        Activity main = open(next);
        BottomNavigationView tabs = main.findViewById(R.id.main_menu_bottom_navigation);
        assertEquals("Home", tabs.getMenu().getItem(0).getTitle().toString());
        assertEquals("More", tabs.getMenu().getItem(tabs.getMenu().size() - 1).getTitle().toString());
        for (int i = 0; i < tabs.getMenu().size(); i++) {
            assertNotNull(tabs.getMenu().getItem(i).getIcon());
        }
        tabs.setSelectedItemId(1);
        for (String collection : List.of("Apparel", "Accessories", "Coffee", "Sale")) {
            awaitText(main, collection);
        }
        awaitText(main, "Update").performClick();
        assertTrue(FakePlayFactory.play.isConfirmationDialogVisible());

        FakePlayFactory.play.userAcceptsUpdate();
        FakePlayFactory.play.downloadStarts();
        FakePlayFactory.play.downloadCompletes();
        awaitText(main, "Install").performClick();
        assertTrue(FakePlayFactory.play.isInstallSplashScreenVisible());
        await(() -> server.requests("/api/analytics").stream().anyMatch(r -> r.body.contains("app-update-click-event")));
    }

    @Test
    public void theMoreTabListsTheRestOfTheFeatures() throws Exception {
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
