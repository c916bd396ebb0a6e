package beltanex.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import beltanex.android.app.activities.SplashActivity;
import ecommerce.plobalapps.shopify.account.CustomerLogin;
import privaza.android.baselib.callbacks.TaskCallback;

/** Waiting for network answers, starting the app from its launcher and finding what a screen shows. */
final class ScreenTestSupport {
    private ScreenTestSupport() {
    }

    /** Idles the main looper until the condition holds (network calls finish on other threads). */
    static void await(BooleanSupplier done) {
        await(done, () -> "timed out");
    }

    static void await(BooleanSupplier done, Supplier<String> failure) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(failure.get(), done.getAsBoolean());
    }

    /** The screen the activity opened next, once it has opened one. */
    static Intent nextScreen(Activity activity) {
        Intent[] next = new Intent[1];
        await(() -> next[0] != null || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
                () -> "no screen opened from " + texts(activity.getWindow().getDecorView()));
        return next[0];
    }

    /** Starts the app at its launcher, which loads and stores the init config, and returns the screen it opens. */
    static Intent startApp() {
        return nextScreen(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** Opens one of the app's features from the main screen (the launcher's next screen), as a tap on its row does. */
    static Activity openFeature(Intent mainScreen, String name) {
        Activity main = Robolectric.buildActivity(MainMenuTypeThree.class, mainScreen).setup().get();
        tapRow(awaitText(main, name));
        Intent open = nextScreen(main);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(open.getComponent().getClassName());
            return Robolectric.buildActivity(screen, open).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs the customer in with the shop, as the sign-in screen's request (message 8) does. */
    static void signIn(String email, String password) {
        Object[] answer = new Object[1];
        new CustomerLogin(8, null, RuntimeEnvironment.getApplication(), email, password, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object response) {
                answer[0] = "signed in";
            }

            @Override
            public void onTaskFailed(Object error) {
                answer[0] = error;
            }
        }).execute();
        await(() -> answer[0] != null);
        assertEquals("signed in", answer[0]);
    }

    /** The texts a view shows. */
    static String texts(View root) {
        if (root instanceof TextView) {
            return ((TextView) root).getText() + "; ";
        }
        StringBuilder out = new StringBuilder();
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.append(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The first view under root showing exactly this text, or null. */
    static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the list row holding this view, as a finger on the row would. */
    static void tapRow(View view) {
        View row = view;
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /** Waits until a view under the activity's window shows the text, and returns it. */
    static View awaitText(Activity activity, String text) {
        Supplier<View> find = () -> findText(activity.getWindow().getDecorView(), text);
        await(() -> find.get() != null, () -> "\"" + text + "\" not among " + texts(activity.getWindow().getDecorView()));
        View view = find.get();
        assertNotNull(view);
        return view;
    }
}
