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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import beltanex.android.app.activities.SplashActivity;
import ecommerce.plobalapps.shopify.account.CustomerLogin;
import privaza.android.baselib.callbacks.TaskCallback;

/** The one way every test waits for answers, starts the app from its launcher and finds what a screen shows. */
public final class ScreenTestSupport {
    private ScreenTestSupport() {
    }

    /** Runs the main looper and its clock until the condition holds (network calls finish on other threads). */
    public static void await(BooleanSupplier done) {
        await(done, () -> "timed out");
    }

    public static void await(String what, BooleanSupplier done) {
        await(done, () -> "timed out waiting for " + what);
    }

    public static void await(BooleanSupplier done, Supplier<String> failure) {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle(Duration.ZERO);
        assertTrue(failure.get(), done.getAsBoolean());
    }

    /** Runs what the main looper holds for the next stretch of its clock. */
    public static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** The screen the activity opened next, once it has opened one. */
    public static Intent nextScreen(Activity activity) {
        Intent[] next = new Intent[1];
        await(() -> next[0] != null || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
                () -> "no screen opened from " + texts(activity.getWindow().getDecorView()));
        return next[0];
    }

    /** Starts the app at its launcher, which loads and stores the init config, and returns the screen it opens. */
    public static Intent startApp() {
        return nextScreen(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** Opens the screen an intent of the app names, as the system does. */
    public static Activity open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens one of the app's features from the main screen (the launcher's next screen, its list laid out whole), as a tap on its row does. */
    public static Activity openFeature(Intent mainScreen, String name) {
        Activity main = open(mainScreen);
        layOut(find(main.getWindow().getDecorView(), v -> v instanceof androidx.recyclerview.widget.RecyclerView));
        return openRow(main, name);
    }

    /** Taps the list row showing the text, once shown, and opens the screen the tap starts. */
    public static Activity openRow(Activity screen, String text) {
        tapRow(awaitText(screen, text));
        return open(nextScreen(screen));
    }

    /** Signs the customer in with the shop, as the sign-in screen's request (message 8) does. */
    public static void signIn(String email, String password) {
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

    /** Lays the view out on a tall screen, so that everything in it is drawn (a list shows all its rows). */
    public static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100_000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, Math.max(root.getMeasuredHeight(), 1));
    }

    /** The texts that the visible views under root show, in order. */
    public static List<String> shown(View root) {
        List<String> out = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (root instanceof TextView) {
            out.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(shown(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /** The texts a view shows, joined. */
    public static String texts(View root) {
        return String.join("; ", shown(root));
    }

    /** The first visible view under root (root included) that passes the test, or null. */
    public static View find(View root, Predicate<View> test) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (test.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first visible view under root showing exactly this text, or null. */
    public static View findText(View root, String text) {
        return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** Taps the list row holding this view, as a finger on the row would. */
    public static void tapRow(View view) {
        View row = view;
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /** Waits until a view under the activity's window shows the text, and returns it. */
    public static View awaitText(Activity activity, String text) {
        Supplier<View> find = () -> findText(activity.getWindow().getDecorView(), text);
        await(() -> find.get() != null, () -> "\"" + text + "\" not among " + texts(activity.getWindow().getDecorView()));
        View view = find.get();
        assertNotNull(view);
        return view;
    }

    /** Waits until a view under root (a sheet's or a dialog's view), laid out whole, shows the text, and returns it. */
    public static View awaitText(View root, String text) {
        View[] found = new View[1];
        await(() -> {
            layOut(root);
            return (found[0] = findText(root, text)) != null;
        }, () -> "\"" + text + "\" not among " + texts(root));
        return found[0];
    }

    /** The message of the alert dialog shown last, or "" when none is showing. */
    public static String alertMessage() {
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }
}
