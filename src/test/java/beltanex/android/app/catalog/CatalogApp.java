package beltanex.android.app.catalog;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import beltanex.android.app.R;
import beltanex.android.app.activities.ProductActivity;
import beltanex.android.app.activities.ProductDetailsActivity;
import beltanex.android.app.activities.SplashActivity;
import privaza.android.baselib.model.CategoryModel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The catalog tests' way in: the launcher loads the store, then a collection opens as the category list opens it. */
final class CatalogApp {
    private CatalogApp() {
    }

    /** Runs the main looper until the condition holds (background answers arrive on it). */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** The launcher loads the maker's init config and stores the store settings; done when it opens the main screen. */
    static void startApp() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor("the store's settings", () -> shadowOf(splash.get()).peekNextStartedActivity() != null);
    }

    /** A collection's product list with the extras the category list passes. */
    static ActivityController<ProductActivity> openCollection(String id, String title) {
        CategoryModel category = new CategoryModel();
        category.setCategory_id(id);
        category.setCategory_name(title);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class);
        intent.putExtra("ID", id);
        intent.putExtra("categorymodel", (Parcelable) category);
        intent.putExtra("title", title);
        intent.putExtra("SOURCE PAGE", "category");
        return Robolectric.buildActivity(ProductActivity.class, intent).setup();
    }

    /** A product's page, opened by tapping its card in a collection's list (with the extras the list passes). */
    static ActivityController<ProductDetailsActivity> openProductFromList(String collectionId, String collectionTitle, String productTitle) {
        ActivityController<ProductActivity> list = openCollection(collectionId, collectionTitle);
        waitFor("the products", () -> {
            RecyclerView recycler = list.get().findViewById(R.id.product_recyclerview);
            layOut(recycler);
            return withText(recycler, productTitle) != null;
        });
        card(list.get(), productTitle).performClick();
        Intent details = shadowOf(list.get()).getNextStartedActivity();
        return Robolectric.buildActivity(ProductDetailsActivity.class, details).setup();
    }

    /** Lays the view out on a tall screen, so that everything in it is drawn (a list shows all its rows). */
    static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100_000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, Math.max(root.getMeasuredHeight(), 1));
    }

    /** The product titles the list shows, top to bottom (the list scrolled to its end). */
    static List<String> shownTitles(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.product_recyclerview);
        layOut(list);
        List<String> titles = new ArrayList<>();
        for (View card : cards(list)) {
            titles.add(((TextView) find(card, v -> v.getId() == R.id.txt_product_title || v.getId() == R.id.txtView_product_name)).getText().toString());
        }
        return titles;
    }

    /** The product cards of the list, in order. */
    static List<View> cards(RecyclerView list) {
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (find(child, v -> v.getId() == R.id.txt_product_title || v.getId() == R.id.txtView_product_name) != null) {
                out.add(child);
            }
        }
        return out;
    }

    /** The card of the product with this title. */
    static View card(Activity activity, String title) {
        RecyclerView list = activity.findViewById(R.id.product_recyclerview);
        layOut(list);
        for (View card : cards(list)) {
            if (find(card, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(title)) != null) {
                return card;
            }
        }
        throw new AssertionError("no card for " + title);
    }

    interface ViewTest {
        boolean matches(View view);
    }

    /** The first visible view under root (root included) that passes the test, or null. */
    static View find(View root, ViewTest test) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (test.matches(root)) {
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

    static View withText(View root, String text) {
        return find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }
}
