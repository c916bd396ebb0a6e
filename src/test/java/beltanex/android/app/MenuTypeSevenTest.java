/*
 * Checks the type-seven main screen, where features appear as bottom tabs. The shadowed
 * AppUpdateManagerFactory returns the FakeAppUpdateManager that each test creates in @Before. That
 * lets a test make an update available before the app starts and then move it through
 * confirmation, download and install. Other tests check the cart shown as a tab, the cart as the
 * first tab when two features are hidden, and the More tab's list of the remaining features.
 */
package beltanex.android.app;

import static beltanex.android.app.ScreenTestSupport.await;
import static beltanex.android.app.ScreenTestSupport.awaitText;
import static beltanex.android.app.ScreenTestSupport.findText;
import static beltanex.android.app.ScreenTestSupport.nextScreen;
import static beltanex.android.app.ScreenTestSupport.open;
import static beltanex.android.app.ScreenTestSupport.openRow;
import static beltanex.android.app.ScreenTestSupport.startApp;
import static beltanex.android.app.ScreenTestSupport.tap;
import static beltanex.android.app.cart.CartTestSupport.addToCart;
import static beltanex.android.app.cart.CartTestSupport.checkout;
import static beltanex.android.app.cart.CartTestSupport.priceDetail;
import static beltanex.android.app.ScreenTestSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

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
import beltanex.android.app.activities.SinglePageCheckoutActivity;
import standin.StandInServer;

/** Main screen type seven: its tab bar, the cart shown as a tab, the in-app update checked as a tab opens over the shown one (Google Play is the served FakeAppUpdateManager, handed out by the factory the app calls), and the More tab listing the features after the first four. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MenuTypeSevenTest.FakePlayFactory.class)
public class MenuTypeSevenTest {
    /**
     * Shared by all tests in the class; whatever a test changes in its state, such as the hidden
     * feature ids, must be put back for the tests after it.
     */
    private static StandInServer server;

    /**
     * Robolectric replaces AppUpdateManagerFactory with this class for the whole test class, so
     * the app's calls to create receive the static manager below.
     */
    @Implements(AppUpdateManagerFactory.class)
    public static class FakePlayFactory {
        /**
         * Must be set before the app first asks the factory for a manager; otherwise create
         * returns null.
         */
        static FakeAppUpdateManager play;

        @Implementation
        protected static AppUpdateManager create(Context context) {
            // The context is ignored, so every caller in a test shares one manager and its state.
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
        // The menu type is read when the app starts, so it is set before startApp in each test.
        server.state().menuType = "7";
        // A new manager per test keeps one test's accepted or downloaded update from carrying over
        // to the next.
        FakePlayFactory.play = new FakeAppUpdateManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theFeaturesShowAsTabsWhereATabSwitchOffersTheUpdateThatIsThenInstalled() {
        // The update is made available before launch so the app finds it when it checks on a tab
        // switch.
        FakePlayFactory.play.setUpdateAvailable(131);
        Intent next = startApp();
        // The launcher picks the main screen from the menu type set in @Before.
        assertEquals(MainMenuTypeSeven.class.getName(), next.getComponent().getClassName());
        Activity main = open(next);
        BottomNavigationView tabs = main.findViewById(R.id.main_menu_bottom_navigation);
        assertEquals("Home", tabs.getMenu().getItem(0).getTitle().toString());
        // More is always the last tab; the index is the menu size minus one, so it still holds
        // when the number of tabs changes.
        assertEquals("More", tabs.getMenu().getItem(tabs.getMenu().size() - 1).getTitle().toString());
        for (int i = 0; i < tabs.getMenu().size(); i++) {
            assertNotNull(tabs.getMenu().getItem(i).getIcon());
        }
        tap(tab(main, "Shop"));
        for (String collection : List.of("Apparel", "Accessories", "Coffee", "Sale")) {
            awaitText(main, collection);
        }
        // The update prompt appears after the Shop tab opens over Home; tapping Update should
        // bring up the manager's confirmation dialog.
        tap(awaitText(main, "Update"));
        assertTrue(FakePlayFactory.play.isConfirmationDialogVisible());

        // These calls move the manager from confirmation through a finished download, after which
        // the app offers Install.
        FakePlayFactory.play.userAcceptsUpdate();
        FakePlayFactory.play.downloadStarts();
        FakePlayFactory.play.downloadCompletes();
        tap(awaitText(main, "Install"));
        assertTrue(FakePlayFactory.play.isInstallSplashScreenVisible());
        // The update click is reported asynchronously, so the test polls the analytics requests
        // until one carries the event name.
        await(() -> server.requests("/api/analytics").stream().anyMatch(r -> r.body.contains("app-update-click-event")));
    }

    @Test
    public void theCartTabShowsTheCartAndChecksOut() {
        Activity main = open(startApp());
        tap(tab(main, "Shop"));
        addToCart(openRow(main, "Accessories"), "Canvas Tote");
        tap(tab(main, "Cart"));
        // The total comes through a network round trip, so it is polled; the label names the wait
        // in the failure message.
        await("the tote in the cart", () -> "$16.20".equals(priceDetail(main, "Total")));
        checkout(main);
        assertEquals(SinglePageCheckoutActivity.class.getName(), nextScreen(main).getComponent().getClassName());
    }

    /** A cart shown as the first tab loads as the screen comes up. */
    @Test
    public void theCartAsFirstTabLoadsAsTheScreenShows() {
        // The ids are added to the server state, which the app reads when it starts.
        server.state().hiddenFeatureIds.addAll(List.of("101", "102"));
        try {
            awaitText(open(startApp()), "Your cart is empty");
        } finally {
            // The finally block clears the ids even when the wait fails, since the other tests in
            // the class expect every feature.
            server.state().hiddenFeatureIds.clear();
        }
    }

    @Test
    public void theMoreTabListsTheRestOfTheFeatures() throws Exception {
        Activity main = open(startApp());
        awaitText(main, "More");
        tap(tab(main, "More"));
        awaitText(main, "Notifications");
        RecyclerView list = main.findViewById(R.id.tabs_top_more_layout_list_listview);
        // The More list holds only the features that did not get a tab of their own.
        assertEquals(6, list.getAdapter().getItemCount());
        tapRow(awaitText(main, "My orders"));
        Intent open = nextScreen(main);
        assertEquals(MainActivityContainer.class.getName(), open.getComponent().getClassName());
        // The container screen receives its feature as a JSON string extra, and container_id names
        // the page it shows.
        assertEquals("CONTAINER_MY_ORDERS", new JSONObject(open.getStringExtra("feature_details")).getString("container_id"));
    }

    /** The tab bar's entry with this title (its label, which a finger on the entry touches). */
    private static View tab(Activity main, String title) {
        // Returns null when no label matches, and a following tap then fails on the null view.
        return findText(main.findViewById(R.id.main_menu_bottom_navigation), title);
    }
}
