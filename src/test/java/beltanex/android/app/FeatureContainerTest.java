/*
 * Drives the app under Robolectric against a server started before and stopped after each test, so
 * each test begins with fresh server state. Tests start the app, open features through the
 * ScreenTestSupport helpers and wait with await or awaitText. A test that changes server state
 * starts the app again so the new value is read.
 */
package beltanex.android.app;

import static beltanex.android.app.ScreenTestSupport.await;
import static beltanex.android.app.ScreenTestSupport.awaitText;
import static beltanex.android.app.ScreenTestSupport.find;
import static beltanex.android.app.ScreenTestSupport.findText;
import static beltanex.android.app.ScreenTestSupport.nextScreen;
import static beltanex.android.app.ScreenTestSupport.open;
import static beltanex.android.app.ScreenTestSupport.openFeature;
import static beltanex.android.app.ScreenTestSupport.openRow;
import static beltanex.android.app.ScreenTestSupport.startApp;
import static beltanex.android.app.account.AccountTestSupport.signIn;
import static beltanex.android.app.ScreenTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.clevertap.android.sdk.CleverTapAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import beltanex.android.app.cart.ShoppingCartFragment;
import beltanex.android.app.fragments.MyOrdersFragment;
import beltanex.android.app.fragments.ProfileFragment;
import beltanex.android.app.fragments.PullNotificationsFragment;
import beltanex.android.app.fragments.SettingsFragment;
import privaza.android.baselib.cart.AppConfig;
import standin.StandInServer;

/** A feature row of the main screen opens the feature container on that feature's screen; the container's toolbar, links and chat widget. */
@RunWith(RobolectricTestRunner.class)
public class FeatureContainerTest {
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
    public void eachFeatureRowOpensItsScreen() {
        Intent main = startApp();
        // Parallel arrays: index i names a feature row and the fragment class expected for it, so
        // both must change together.
        String[] features = {"Cart", "Account", "Notifications", "My orders", "Settings"};
        Class<?>[] screens = {ShoppingCartFragment.class, ProfileFragment.class, PullNotificationsFragment.class,
                MyOrdersFragment.class, SettingsFragment.class};
        for (int i = 0; i < features.length; i++) {
            FragmentActivity container = (FragmentActivity) openFeature(main, features[i]);
            // A one-slot array lets the lambda store the fragment it finds, since a lambda may
            // capture only effectively final locals.
            Fragment[] shown = new Fragment[1];
            await(() -> (shown[0] = container.getSupportFragmentManager().findFragmentById(R.id.main_frame_container)) != null);
            // Compares exact classes, so a subclass fails; the feature name is the message, naming
            // the row that failed.
            assertEquals(features[i], screens[i], shown[0].getClass());
        }
        // About is checked by the text it shows rather than by a fragment class.
        awaitText(openFeature(main, "About"), "Version 1.3.0");
    }

    @Test
    public void theUnreadCountShowsUntilTheInboxIsOpenedWhereANotificationOpensTheFeatureItLinks() {
        Intent main = startApp();
        // Waits for the shared count to reach 4 before opening the screen, so the label is not
        // read before the count is loaded.
        await(() -> AppConfig.notificationCount == 4);
        Activity menu = open(main);
        awaitText(menu, "4 new");
        Activity inbox = openFeature(main, "Notifications");
        // The label must vanish from the menu screen that is already open, without reopening it,
        // once the inbox has been shown.
        await(() -> findText(menu.getWindow().getDecorView(), "4 new") == null);
        // A notification row opens the feature it links, here recognised by the contact details it
        // shows.
        Activity contact = openRow(inbox, "Need help?");
        awaitText(contact, "support@demo-shop.example");
        awaitText(contact, "+15550199");
    }

    @Test
    public void theSettingsSwitchTurnsPushOff() {
        Intent main = startApp();
        signIn(main, "jane@example.com", "secret123");
        Activity settings = openFeature(main, "Settings");
        Switch push = settings.findViewById(R.id.switch_notification);
        assertTrue(push.isChecked());
        tap(push);
        CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(settings);
        // Passes only when the CleverTap profile property is Boolean false, not when it is missing
        // or unchanged.
        await(() -> Boolean.FALSE.equals(cleverTap.getProperty("MSG-push")));
        // Settings opened anew must read the stored state, so the switch stays off.
        assertFalse(((Switch) openFeature(main, "Settings").findViewById(R.id.switch_notification)).isChecked());
    }

    @Test
    public void theToolbarShowsOnlyWorkingIconsAndItsSearchFindsProductsByKeyword() {
        Activity about = openFeature(startApp(), "About");
        Menu icons = ((Toolbar) about.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < icons.size(); i++) {
            // Every toolbar menu item must be hidden; its title is the failure message, naming the
            // item still visible.
            assertFalse(icons.getItem(i).getTitle().toString(), icons.getItem(i).isVisible());
        }
        tap(about.findViewById(R.id.imageView_search_view));
        Activity search = open(nextScreen(about));
        ((EditText) search.findViewById(R.id.search_input)).setText("coffee");
        tap(search.findViewById(R.id.search_go));
        awaitText(search, "House Coffee Beans");
    }

    @Test
    public void theChatWidgetFollowsItsSettingAndOpensTheChatWhosePageHistoryBackWalks() {
        Intent main = startApp();
        // With the server's default settings the chat button is absent from the Account screen.
        assertNull(find(openFeature(main, "Account").getWindow().getDecorView(), v -> v.getId() == R.id.fab));
        server.state().floatingWidget = true;
        // The setting is read on app start, so the app is started again after the server change.
        main = startApp();
        Activity account = openFeature(main, "Account");
        tap(find(account.getWindow().getDecorView(), v -> v.getId() == R.id.fab));
        Activity chat = open(nextScreen(account));
        awaitText(chat, "Chat with us");
        assertNull(find(chat.getWindow().getDecorView(), v -> v.getId() == R.id.fab));
        WebView page = (WebView) find(chat.getWindow().getDecorView(), v -> v instanceof WebView);
        String url = "https://chat.app-maker.example/demo-shop";
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        // The shadow WebView history is filled by hand: the chat page, then a conversation page
        // under it.
        shadowOf(page).pushEntryToHistory(url);
        shadowOf(page).pushEntryToHistory(url + "/conversation");
        // The first back goes to the earlier page and keeps the screen open.
        chat.onBackPressed();
        assertEquals(url, page.getOriginalUrl());
        assertFalse(chat.isFinishing());
        // With no earlier page left, back closes the screen.
        chat.onBackPressed();
        assertTrue(chat.isFinishing());
    }
}
