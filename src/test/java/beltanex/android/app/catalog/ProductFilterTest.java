package beltanex.android.app.catalog;

import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import beltanex.android.app.R;
import beltanex.android.app.activities.ProductActivity;
import standin.StandInServer;

import static beltanex.android.app.ScreenTestSupport.await;
import static beltanex.android.app.ScreenTestSupport.find;
import static beltanex.android.app.ScreenTestSupport.findText;
import static beltanex.android.app.ScreenTestSupport.layOut;
import static beltanex.android.app.ScreenTestSupport.startApp;
import static org.junit.Assert.assertTrue;

/** Job 15: the product list's filter sheet. */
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

    /** Job 15: the filter sheet narrows the list to the chosen product type (the shop's Storefront filters). */
    @Test
    public void aFilterShowsOnlyTheMatchingProducts() {
        server.state().shopifyFilters = true;
        filterAllProductsToJackets();
        assertTrue(server.requests("graphql").stream().anyMatch(r -> r.body.contains("productType") && r.body.contains("Jackets")));
    }

    /** Without the Storefront filters, the maker's filters API lists the filters and applies them to the collection. */
    @Test
    public void theMakersFiltersNarrowTheList() {
        server.state().shopifyFilters = false;
        filterAllProductsToJackets();
        assertTrue(server.requests("/filters").stream().anyMatch(r -> "apply_filters".equals(r.param("do"))));
    }

    private static void filterAllProductsToJackets() {
        ProductActivity screen = CatalogApp.openCollection(startApp(), "All products");
        await("the products", () -> CatalogApp.shownTitles(screen).size() == 6);

        screen.findViewById(R.id.linear_layout_filter).performClick();
        await("the filter sheet", () -> screen.getSupportFragmentManager().findFragmentByTag("FilterBottomSheetFragment") != null);
        Fragment sheet = screen.getSupportFragmentManager().findFragmentByTag("FilterBottomSheetFragment");
        awaitIn(sheet, "Product type").performClick();
        View jackets = (View) awaitIn(sheet, "Jackets").getParent();
        find(jackets, v -> v instanceof CheckBox).performClick();
        sheet.requireView().findViewById(R.id.tvApply).performClick();
        await("the filtered products", () -> CatalogApp.shownTitles(screen).equals(List.of("Denim Jacket")));
    }

    /** Waits until the sheet shows the text, and returns its view. */
    private static View awaitIn(Fragment sheet, String text) {
        View[] found = new View[1];
        await("\"" + text + "\" in the filter sheet", () -> {
            layOut(sheet.requireView());
            return (found[0] = findText(sheet.requireView(), text)) != null;
        });
        return found[0];
    }
}
