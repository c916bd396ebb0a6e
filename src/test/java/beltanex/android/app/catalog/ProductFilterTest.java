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
import static beltanex.android.app.ScreenTestSupport.awaitText;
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
        awaitText(sheet.requireView(), "Product type").performClick();
        View jackets = (View) awaitText(sheet.requireView(), "Jackets").getParent();
        find(jackets, v -> v instanceof CheckBox).performClick();
        sheet.requireView().findViewById(R.id.tvApply).performClick();
        await("the filtered products", () -> CatalogApp.shownTitles(screen).equals(List.of("Denim Jacket")));
    }
}
