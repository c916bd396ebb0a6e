/*
 * Drives the product list's filter sheet against one StandInServer kept for the whole class, and
 * runs the same filterAllProducts flow under each setting of the server's shopifyFilters flag. The
 * two tests differ only in that flag and in which request log they read afterwards: GraphQL bodies
 * on one path, /filters requests on the other. openFilters finds the sheet by its fragment tag and
 * tick finds a check box by the group and value labels shown, so the flow depends on those texts.
 */
package beltanex.android.app.catalog;

import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import beltanex.android.app.R;
import beltanex.android.app.activities.ProductActivity;
import standin.StandInServer;

import static beltanex.android.app.ScreenTestSupport.await;
import static beltanex.android.app.ScreenTestSupport.find;
import static beltanex.android.app.ScreenTestSupport.awaitText;
import static beltanex.android.app.ScreenTestSupport.startApp;
import static beltanex.android.app.ScreenTestSupport.tap;
import static org.junit.Assert.assertTrue;

/** The product list's filter sheet. */
@RunWith(RobolectricTestRunner.class)
public class ProductFilterTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The filter sheet narrows the list to the chosen vendor and product type (the shop's Storefront filters); a filter unticked when the sheet opens again is dropped; the narrowed list sorts. */
    @Test
    public void aFilterShowsOnlyTheMatchingProductsAndCanBeUnticked() {
        server.state().shopifyFilters = true;
        filterAllProducts();
        // The shown list alone does not tell which path did the filtering, so this asserts that
        // some GraphQL body carried both the productType key and the Jackets value.
        assertTrue(server.requests("graphql").stream().anyMatch(r -> r.body.contains("productType") && r.body.contains("Jackets")));
    }

    /** Without the Storefront filters, the maker's filters API lists the filters, applies them to the collection and sorts by the app's sort ids. */
    @Test
    public void theMakersFiltersNarrowAndSortTheList() {
        server.state().shopifyFilters = false;
        filterAllProducts();
        // The only sort filterAllProducts picks is "Price, high to low", so on this path that
        // choice must reach the server as sort_by=price-desc in a request whose do parameter is
        // apply_filters.
        assertTrue(server.requests("/filters").stream().anyMatch(r -> "apply_filters".equals(r.param("do")) && "price-desc".equals(r.param("sort_by"))));
    }

    private static void filterAllProducts() {
        ProductActivity screen = CatalogApp.openCollection(startApp(), "All products");
        // The flow starts only once all six products are shown, so the narrower lists awaited
        // later are compared against a full first load.
        await("the products", () -> CatalogApp.shownTitles(screen).size() == 6);

        // null because no sheet has been closed yet, so openFilters takes the first sheet view it
        // finds.
        View sheet = openFilters(screen, null);
        tick(sheet, "Vendor", "Demo Apparel");
        tick(sheet, "Product type", "Jackets");
        tap(sheet.findViewById(R.id.tvApply));
        await("the filtered products", () -> CatalogApp.shownTitles(screen).equals(List.of("Denim Jacket")));

        // Passing the first sheet's view makes openFilters hold out for a different view, so the
        // closed sheet is not mistaken for the reopened one.
        sheet = openFilters(screen, sheet);
        // Tapping Jackets again unticks it only if the sheet reopens with the earlier choices
        // ticked; the Vendor choice stays, so both products of that vendor come back.
        tick(sheet, "Product type", "Jackets");
        tap(sheet.findViewById(R.id.tvApply));
        await("the products of the vendor", () -> CatalogApp.shownTitles(screen).equals(List.of("Classic Tee", "Denim Jacket")));

        tap(screen.findViewById(R.id.linear_layout_sort));
        // The sort options come up in an AlertDialog, and the latest dialog Robolectric recorded
        // is searched for the option's text.
        tap(awaitText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Price, high to low"));
        // The exact two-item list, now in reverse order, shows the sort applied to the
        // vendor-filtered list and did not bring back all six products.
        await("the products by price, high to low", () -> CatalogApp.shownTitles(screen).equals(List.of("Denim Jacket", "Classic Tee")));
    }

    /** Taps Filter and returns the view of the sheet it opens (not the one closed before). */
    private static View openFilters(ProductActivity screen, View closed) {
        tap(screen.findViewById(R.id.linear_layout_filter));
        // A one-element array lets the lambda, which may only read effectively final locals, hand
        // the found view back out.
        View[] sheet = new View[1];
        await("the filter sheet", () -> {
            Fragment f = screen.getSupportFragmentManager().findFragmentByTag("FilterBottomSheetFragment");
            // The assignment inside the condition records the current view on every check, but the
            // check passes only when that view is not the same object as closed (!= compares
            // identity).
            return f != null && f.getView() != null && (sheet[0] = f.getView()) != closed;
        });
        return sheet[0];
    }

    /** Opens the sheet's group and taps the check box of its value. */
    private static void tick(View sheet, String group, String value) {
        tap(awaitText(sheet, group));
        // The search starts at the value label's parent, so the label and its CheckBox must share
        // that parent.
        tap(find((View) awaitText(sheet, value).getParent(), v -> v instanceof CheckBox));
    }
}
