package beltanex.android.app;

import static beltanex.android.app.ScreenTestSupport.awaitText;
import static beltanex.android.app.ScreenTestSupport.nextScreen;
import static beltanex.android.app.ScreenTestSupport.open;
import static beltanex.android.app.ScreenTestSupport.openFeature;
import static beltanex.android.app.ScreenTestSupport.startApp;
import static beltanex.android.app.ScreenTestSupport.tapRow;

import android.app.Activity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The wishlist, which the config's account.favourites turns on, opens from the account screen. */
@RunWith(RobolectricTestRunner.class)
public class WishlistScreenTest {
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
    public void theAccountScreenOpensTheWishlist() {
        Activity account = openFeature(startApp(), "Account");
        tapRow(awaitText(account, "Wishlist"));
        awaitText(open(nextScreen(account)), "Your wishlist is empty.");
    }
}
