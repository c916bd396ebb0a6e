package beltanex.android.app;

import static beltanex.android.app.ScreenTestSupport.await;
import static beltanex.android.app.ScreenTestSupport.awaitText;
import static beltanex.android.app.ScreenTestSupport.nextScreen;
import static beltanex.android.app.ScreenTestSupport.startApp;
import static beltanex.android.app.ScreenTestSupport.tapRow;
import static beltanex.android.app.ScreenTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewParent;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.clevertap.android.sdk.CleverTapAPI;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import beltanex.android.app.activities.MainActivityContainer;
import beltanex.android.app.cart.ShoppingCartFragment;
import beltanex.android.app.fragments.MyOrdersFragment;
import beltanex.android.app.fragments.ProfileFragment;
import beltanex.android.app.fragments.PullNotificationsFragment;
import beltanex.android.app.fragments.SettingsFragment;
import privaza.android.baselib.cart.AppConfig;
import standin.StandInServer;

/** A feature row of the main screen opens the feature container on that feature's screen: the notifications inbox, settings. */
@RunWith(RobolectricTestRunner.class)
public class FeatureContainerTest {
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
    public void eachFeatureRowOpensItsScreen() {
        Intent main = startApp();
        String[] features = {"Cart", "Account", "Notifications", "My orders", "Settings"};
        Class<?>[] screens = {ShoppingCartFragment.class, ProfileFragment.class, PullNotificationsFragment.class,
                MyOrdersFragment.class, SettingsFragment.class};
        for (int i = 0; i < features.length; i++) {
            FragmentActivity container = (FragmentActivity) open(main, features[i]);
            Fragment[] shown = new Fragment[1];
            await(() -> (shown[0] = container.getSupportFragmentManager().findFragmentById(R.id.main_frame_container)) != null);
            assertEquals(features[i], screens[i], shown[0].getClass());
        }
    }

    @Test
    public void theNotificationsInboxClearsTheUnreadBadgeAndOpensANotification() {
        Intent main = startApp();
        await(() -> AppConfig.notificationCount == 4);
        Activity inbox = open(main, "Notifications");
        tapRow(awaitText(inbox, "Our story"));
        assertEquals(0, AppConfig.notificationCount);
        assertEquals("https://demo-shop.myshopify.com/pages/about", nextScreen(inbox).getDataString());
    }

    @Test
    public void theSettingsSwitchTurnsPushOff() {
        Intent main = startApp();
        signIn("jane@example.com", "secret123");
        Activity settings = open(main, "Settings");
        Switch push = settings.findViewById(R.id.switch_notification);
        assertTrue(push.isChecked());
        push.performClick();
        CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(settings);
        await(() -> Boolean.FALSE.equals(cleverTap.getProperty("MSG-push")));
        assertFalse(((Switch) open(main, "Settings").findViewById(R.id.switch_notification)).isChecked());
    }

    /** Opens the feature from the main screen's menu, scrolled down to its row as a user would. */
    private static Activity open(Intent mainScreen, String name) {
        Activity main = Robolectric.buildActivity(MainMenuTypeThree.class, mainScreen).setup().get();
        ViewParent row = awaitText(main, "Home").getParent();
        while (!(row instanceof RecyclerView)) {
            row = row.getParent();
        }
        RecyclerView menu = (RecyclerView) row;
        if (ScreenTestSupport.findText(menu, name) == null) {
            menu.scrollToPosition(menu.getAdapter().getItemCount() - 1);
        }
        tapRow(awaitText(main, name));
        Intent open = nextScreen(main);
        return Robolectric.buildActivity(MainActivityContainer.class, open).setup().get();
    }
}
