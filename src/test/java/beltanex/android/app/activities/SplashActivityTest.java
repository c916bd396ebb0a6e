package beltanex.android.app.activities;

import static beltanex.android.app.ScreenTestSupport.awaitText;
import static beltanex.android.app.ScreenTestSupport.layOut;
import static beltanex.android.app.ScreenTestSupport.open;
import static beltanex.android.app.ScreenTestSupport.shown;
import static beltanex.android.app.ScreenTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import beltanex.android.app.MainMenuTypeSeven;
import beltanex.android.app.MainMenuTypeThree;
import beltanex.android.app.R;
import standin.StandInServer;

/** The launcher loads the init config from the app maker's API, stores it and opens the screen it calls for. */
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
        server.state().hiddenFeatureIds.add("106");
        Intent next = startApp();
        assertEquals(MainMenuTypeThree.class.getName(), next.getComponent().getClassName());
        Activity main = open(next);
        View root = main.getWindow().getDecorView();
        layOut(root);
        List<String> texts = shown(root);
        assertTrue(texts.toString(), texts.containsAll(List.of("Demo Shop", "Home", "Shop", "Cart", "Account", "Notifications", "About", "My orders", "Contact us")));
        assertFalse(texts.toString(), texts.contains("Lookbook"));
        // the checkout section comes late in the store settings: no section before it failed
        assertEquals("list", main.getSharedPreferences(main.getPackageName(), 0).getString("shipping_view_type", ""));
    }

    @Test
    public void menuTypeSevenShowsTheFeaturesAsTabsWithTheShopsCollections() {
        server.state().menuType = "7";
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
    }

    @Test
    public void aStoreRequiringASignInOpensTheSignIn() {
        server.state().forceLogin = true;
        assertEquals(LoginActivity.class.getName(), startApp().getComponent().getClassName());
    }

    @Test
    public void aStoreUnderMaintenanceShowsTheServersMessage() {
        server.setMaintenance("We are restocking, back at noon.");
        Intent next = startApp();
        assertEquals(ForceMaintenanceActivity.class.getName(), next.getComponent().getClassName());
        awaitText(open(next), "We are restocking, back at noon.");
    }
}
