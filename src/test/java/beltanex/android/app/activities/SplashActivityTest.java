package beltanex.android.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import beltanex.android.app.MainMenuTypeThree;
import beltanex.android.app.R;
import standin.StandInServer;

/** The launcher loads the init config from the app maker's API and opens the screen it calls for. */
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

    /** Starts the launcher and waits for the screen it opens. */
    private static Intent launch() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the launcher opened no screen: " + texts(splash.getWindow().getDecorView()));
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void opensTheMainScreenBuiltFromTheInitConfig() throws InterruptedException {
        Intent next = launch();
        assertEquals(MainMenuTypeThree.class.getName(), next.getComponent().getClassName());

        MainMenuTypeThree main = Robolectric.buildActivity(MainMenuTypeThree.class, next).setup().get();
        RecyclerView features = main.findViewById(R.id.main_menu_features_list);
        features.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        features.layout(0, 0, 1080, 2400);
        List<String> shown = texts(main.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Demo Shop"));
        assertTrue(shown.toString(), shown.containsAll(List.of("Home", "Shop", "Cart", "Account", "Notifications", "About", "My orders")));
    }

    @Test
    public void aStoreUnderMaintenanceShowsTheServersMessage() throws InterruptedException {
        server.setMaintenance("We are restocking, back at noon.");

        Intent next = launch();
        assertEquals(ForceMaintenanceActivity.class.getName(), next.getComponent().getClassName());
        ForceMaintenanceActivity maintenance = Robolectric.buildActivity(ForceMaintenanceActivity.class, next).setup().get();
        TextView message = maintenance.findViewById(R.id.ui_expire_textView);
        assertNotNull(message);
        assertEquals("We are restocking, back at noon.", message.getText().toString());
    }
}
