/*
 * Provides the waiting, launching and view-finding helpers shared by the screen tests. Every wait
 * goes through await, which advances the main looper's clock in 20 ms steps while background
 * threads run, for up to 20 seconds. Starting and opening screens use Robolectric's record of
 * started intents: nextScreen takes the next one and open builds its activity. Finding and tapping
 * lay the window out on a tall screen first, so list rows are bound and have positions. tap then
 * sends a real down and up touch, and fails if the view is not drawn or something else takes the
 * touch.
 */
package beltanex.android.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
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

/** The one way every test waits for answers, starts the app from its launcher and finds what a screen shows. */
public final class ScreenTestSupport {
    /**
     * Static helpers only; the class is never instantiated.
     */
    private ScreenTestSupport() {
    }

    /** Runs the main looper and its clock until the condition holds (network calls finish on other threads). */
    public static void await(BooleanSupplier done) {
        // Delegates with a generic message; the other overloads add the awaited thing or the
        // screen's text.
        await(done, () -> "timed out");
    }

    public static void await(String what, BooleanSupplier done) {
        await(done, () -> "timed out waiting for " + what);
    }

    public static void await(BooleanSupplier done, Supplier<String> failure) {
        // The 20-second limit is measured in real time, because network answers arrive on real
        // threads.
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round advances the looper's clock by 20 ms, which runs posted tasks and delayed
            // messages, then sleeps 20 ms so other threads can deliver results.
            idle(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final run of what is due now, then one more check, so a condition that became true
        // during the last sleep still passes.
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
        // Robolectric removes an intent from its queue when it is read. Without the guard, await's
        // final extra check would read again, find null and fail after the intent had already been
        // taken.
        await(() -> next[0] != null || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
                () -> "no screen opened from " + texts(activity.getWindow().getDecorView()));
        return next[0];
    }

    /** Starts the app at its launcher, which loads and stores the init config, and returns the screen it opens. */
    public static Intent startApp() {
        // setup runs the launcher through create, start and resume, after which its loading starts
        // the next screen.
        return nextScreen(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** Opens the screen an intent of the app names, as the system does. */
    public static Activity open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The intent is passed to buildActivity so the screen's getIntent returns it with all
            // extras.
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens one of the app's features from the main screen (the launcher's next screen, its list laid out whole), as a tap on its row does. */
    public static Activity openFeature(Intent mainScreen, String name) {
        Activity main = open(mainScreen);
        // Lays out the first RecyclerView found under the main screen, so every feature row is
        // bound and can be tapped. A screen without one fails here on the null.
        layOut(find(main.getWindow().getDecorView(), v -> v instanceof androidx.recyclerview.widget.RecyclerView));
        return openRow(main, name);
    }

    /** Taps the list row showing the text, once shown, and opens the screen the tap starts. */
    public static Activity openRow(Activity screen, String text) {
        tapRow(awaitText(screen, text));
        return open(nextScreen(screen));
    }

    /** Lays the view out on a tall screen, so that everything in it is drawn (a list shows all its rows). */
    public static void layOut(View root) {
        // The width is exactly 1080 px and the height is at most 100,000, so lists measure all
        // their rows instead of a screenful.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100_000, View.MeasureSpec.AT_MOST));
        // At least 1 px tall so an empty root still gets a non-empty frame.
        root.layout(0, 0, 1080, Math.max(root.getMeasuredHeight(), 1));
    }

    /** The texts that the visible views under root show, in order. */
    public static List<String> shown(View root) {
        List<String> out = new ArrayList<>();
        // Skips invisible and gone views along with their whole subtree, so hidden screens' texts
        // are not reported.
        if (root.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (root instanceof TextView) {
            // Buttons and edit fields are TextViews too, so their texts appear in the list.
            out.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Children are visited in index order, so texts come depth first in layout order.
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
        // The root is tested before its children, so a matching group is returned before any
        // matching child.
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
        // contentEquals requires the whole text to match with the same case, so a label must equal
        // the text exactly, not contain it.
        return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** Taps the list row holding this view, as a finger on the row would. */
    public static void tapRow(View view) {
        View row = view;
        // The view must sit inside a RecyclerView row; otherwise the walk passes the window's root
        // and throws.
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        tap(row);
    }

    /**
     * Taps the view as a finger does: the window is laid out on the tall screen, and a touch goes down and up at
     * the middle of the part of the view that is drawn. Fails when the view is not drawn (hidden, or outside its
     * parent) or when another view over it takes the touch.
     */
    public static void tap(View view) {
        View root = view.getRootView();
        // Laying out first gives the view its current position even if it was added or changed
        // since the last layout.
        layOut(root);
        Rect drawn = drawn(view, root);
        // isShown checks every ancestor's visibility, while the rectangle check catches a view
        // clipped out by its parents.
        assertTrue(describe(view) + " is not drawn", view.isShown() && !drawn.isEmpty());
        boolean[] reached = new boolean[1];
        List<View> subtree = new ArrayList<>();
        // The whole subtree is wrapped because the touch may land on a child of the view, such as
        // a label inside a row.
        collect(view, subtree);
        List<View.OnTouchListener> given = new ArrayList<>();
        for (View v : subtree) {
            View.OnTouchListener own = shadowOf(v).getOnTouchListener();
            given.add(own);
            // The wrapper records that the touch got through and then hands it to any listener the
            // view already had. With no listener it returns false, so the view's normal touch
            // handling still runs.
            v.setOnTouchListener((touched, event) -> {
                reached[0] = true;
                return own != null && own.onTouch(touched, event);
            });
        }
        // A touch puts the device in touch mode, as a finger does: windows opened from now on give no view focus.
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        // Both events share one down time; the up comes 80 ms later, short of a long press.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, drawn.exactCenterX(), drawn.exactCenterY(), 0);
        // Dispatching from the root lets views drawn over the target take the touch first, as they
        // would on a device.
        root.dispatchTouchEvent(down);
        for (int i = 0; i < subtree.size(); i++) {
            // The original listeners go back before the up event, so only they see it.
            subtree.get(i).setOnTouchListener(given.get(i));
        }
        // When no view in the subtree received the down, another view took it, and the tap fails
        // here before the up is sent.
        assertTrue(describe(view) + " is under another view that takes the touch", reached[0]);
        MotionEvent up = MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, drawn.exactCenterX(), drawn.exactCenterY(), 0);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        // Click handlers are posted to run after the up event, so the looper is run to carry them
        // out.
        idle(Duration.ZERO);
    }

    /** The part of the view that its parents up to root leave drawn, in root's coordinates (empty when none). */
    static Rect drawn(View view, View root) {
        // Starts with the view's own bounds and converts them into each parent's coordinates in
        // turn.
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        for (View v = view; v != root; v = (View) v.getParent()) {
            View parent = (View) v.getParent();
            // getX and getY include translation, and the parent's scroll is subtracted. For
            // example, a 100x50 view at x=1000 inside a 1080-wide parent becomes
            // (1000,0)-(1100,50).
            rect.offset(Math.round(v.getX()) - parent.getScrollX(), Math.round(v.getY()) - parent.getScrollY());
            // It is then clipped to the parent, here to (1000,0)-(1080,50), whose center x is
            // 1040. If nothing remains, the view is not drawn at all.
            if (!rect.intersect(0, 0, parent.getWidth(), parent.getHeight())) {
                return new Rect();
            }
        }
        return rect;
    }

    /**
     * Collects the view and all its descendants in pre-order.
     */
    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static String describe(View view) {
        // ids given in code (a tab's 1, 2, 4) name no resource
        String name = view.getId() == View.NO_ID || view.getId() >>> 24 == 0 ? "" : view.getResources().getResourceEntryName(view.getId()) + " ";
        // Ids created in code have a zero top byte and are not resource ids, so looking up their
        // entry names would throw; such views are described without a name.
        return name + (view instanceof TextView ? "\"" + ((TextView) view).getText() + "\"" : view.getClass().getSimpleName());
    }

    /** Waits until a view under the activity's window, laid out whole (the list scrolled to it), shows the text, and returns it. */
    public static View awaitText(Activity activity, String text) {
        // Searches the whole decor view, so dialogs and sheets attached to the window are covered
        // too.
        return awaitText(activity.getWindow().getDecorView(), text);
    }

    /** Waits until a view under root (a sheet's or a dialog's view), laid out whole, shows the text, and returns it. */
    public static View awaitText(View root, String text) {
        View[] found = new View[1];
        await(() -> {
            // The root is laid out on every poll, so rows bound after data arrives get positions
            // and become visible to the search.
            layOut(root);
            return (found[0] = findText(root, text)) != null;
        }, () -> "\"" + text + "\" not among " + texts(root));
        // The view is returned so callers can tap it or its row.
        return found[0];
    }

    /** The message of the alert dialog shown last, or "" when none is showing. */
    public static String alertMessage() {
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed dialog counts as none, so a caller that dismisses the last alert can wait
        // for the next one.
        return dialog == null || !dialog.isShowing() ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }
}
