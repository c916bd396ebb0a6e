/*
 * Static helpers for reaching and reading the catalog's product lists. openCollection goes from
 * the main screen through the Shop feature to a collection, and openProduct goes on from there to
 * a product's page. cards is the common base: it lays out the product RecyclerView and keeps only
 * the children that hold a title view, which card, shownTitles and action then search. Each lookup
 * lays the list out again, so callers get the current views rather than ones recycled since.
 */
package beltanex.android.app.catalog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import beltanex.android.app.R;
import beltanex.android.app.activities.ProductActivity;
import beltanex.android.app.activities.ProductDetailsActivity;

import static beltanex.android.app.ScreenTestSupport.await;
import static beltanex.android.app.ScreenTestSupport.find;
import static beltanex.android.app.ScreenTestSupport.findText;
import static beltanex.android.app.ScreenTestSupport.layOut;
import static beltanex.android.app.ScreenTestSupport.nextScreen;
import static beltanex.android.app.ScreenTestSupport.open;
import static beltanex.android.app.ScreenTestSupport.openFeature;
import static beltanex.android.app.ScreenTestSupport.openRow;
import static beltanex.android.app.ScreenTestSupport.tap;

/** The catalog's steps: a collection opened from the Shop feature's list, a product's page from its card, the list's cards and their buttons. */
public final class CatalogApp {
    private CatalogApp() {
    }

    /** From the main screen, taps Shop, then the collection's row. */
    public static ProductActivity openCollection(Intent mainScreen, String title) {
        // The collection's row must open a ProductActivity; any other screen makes the cast throw.
        return (ProductActivity) openRow(openFeature(mainScreen, "Shop"), title);
    }

    /** Opens the collection, then the product's page by tapping its card. */
    static ProductDetailsActivity openProduct(Intent mainScreen, String collection, String product) {
        ProductActivity list = openCollection(mainScreen, collection);
        tap(card(list, product));
        return (ProductDetailsActivity) open(nextScreen(list));
    }

    /** The product titles the list shows, top to bottom (the list scrolled to its end). */
    static List<String> shownTitles(Activity activity) {
        List<String> titles = new ArrayList<>();
        for (View card : cards(activity)) {
            titles.add(((TextView) find(card, CatalogApp::isTitle)).getText().toString());
        }
        return titles;
    }

    /** The card of the product with this title, once the list shows it. */
    public static View card(Activity activity, String title) {
        // A one-element array, so the lambda can hand the found card out of the wait.
        View[] card = new View[1];
        // Retries until some card contains a text equal to the title, and keeps the first such
        // card.
        await("the card of " + title, () -> (card[0] = cards(activity).stream().filter(c -> findText(c, title) != null).findFirst().orElse(null)) != null);
        return card[0];
    }

    /** A button of the product's card: 0 its heart, 1 its add to cart. */
    public static View action(Activity list, String product, int index) {
        // Picks a child of the card's action layout by position: for example, index 1 is the
        // second child, the add to cart button.
        return ((ViewGroup) card(list, product).findViewById(R.id.product_action_linearLayout)).getChildAt(index);
    }

    private static List<View> cards(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.product_recyclerview);
        // Laying the list out first binds rows beyond the window, so cards near the end are found
        // too.
        layOut(list);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without a title view are skipped.
            if (find(list.getChildAt(i), CatalogApp::isTitle) != null) {
                out.add(list.getChildAt(i));
            }
        }
        return out;
    }

    private static boolean isTitle(View v) {
        // Either id counts as the title, so cards that use either one are found.
        return v.getId() == R.id.txt_product_title || v.getId() == R.id.txtView_product_name;
    }
}
