package beltanex.android.app;

import static beltanex.android.app.ScreenTestSupport.await;
import static beltanex.android.app.ScreenTestSupport.awaitText;
import static beltanex.android.app.ScreenTestSupport.open;
import static beltanex.android.app.ScreenTestSupport.startApp;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.StandInServer;

/** The in-app update, checked as a tab opens over the shown one: Google Play is the served FakeAppUpdateManager, handed out by the factory the app calls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InAppUpdateTest.FakePlayFactory.class)
public class InAppUpdateTest {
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

    @Test
    public void anAvailableUpdateIsOfferedOnATabSwitchDownloadedAndInstalled() {
        server.state().menuType = "7";
        FakePlayFactory.play = new FakeAppUpdateManager(RuntimeEnvironment.getApplication());
        FakePlayFactory.play.setUpdateAvailable(131);
        Activity main = open(startApp());
        ((BottomNavigationView) main.findViewById(R.id.main_menu_bottom_navigation)).setSelectedItemId(1);
        awaitText(main, "Update").performClick();
        assertTrue(FakePlayFactory.play.isConfirmationDialogVisible());

        FakePlayFactory.play.userAcceptsUpdate();
        FakePlayFactory.play.downloadStarts();
        FakePlayFactory.play.downloadCompletes();
        awaitText(main, "Install").performClick();
        assertTrue(FakePlayFactory.play.isInstallSplashScreenVisible());
        await(() -> server.requests("/api/analytics").stream().anyMatch(r -> r.body.contains("app-update-click-event")));
    }
}
