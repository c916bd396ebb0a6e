package beltanex.android.app.catalog;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import beltanex.android.app.R;
import beltanex.android.app.activities.ProductActivity;
import ecommerce.privaza.shopify.database.ShopifyDbHelper;
import privaza.android.baselib.model.ShoppingCartItem;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

    /** Job 15: the filter sheet narrows the list to the chosen product type. */
    @Test
    public void aFilterShowsOnlyTheMatchingProducts() {
        CatalogApp.startApp();
        ActivityController<ProductActivity> screen = CatalogApp.openCollection("301", "All products");
        CatalogApp.waitFor("the products", () -> CatalogApp.shownTitles(screen.get()).size() == 6);

        screen.get().findViewById(R.id.linear_layout_filter).performClick();
        CatalogApp.waitFor("the filter sheet", () -> screen.get().getSupportFragmentManager().findFragmentByTag("FilterBottomSheetFragment") != null);
        Fragment sheet = screen.get().getSupportFragmentManager().findFragmentByTag("FilterBottomSheetFragment");
        CatalogApp.waitFor("the collection's filters", () -> {
            CatalogApp.layOut(sheet.requireView());
            return CatalogApp.withText(sheet.requireView(), "Product type") != null;
        });
        CatalogApp.withText(sheet.requireView(), "Product type").performClick();
        CatalogApp.waitFor("the product types", () -> {
            CatalogApp.layOut(sheet.requireView());
            return CatalogApp.withText(sheet.requireView(), "Jackets") != null;
        });
        View jackets = (View) CatalogApp.withText(sheet.requireView(), "Jackets").getParent();
        CatalogApp.find(jackets, v -> v instanceof CheckBox).performClick();
        sheet.requireView().findViewById(R.id.tvApply).performClick();

        CatalogApp.waitFor("the filtered products", () -> CatalogApp.shownTitles(screen.get()).equals(List.of("Denim Jacket")));
        assertTrue(server.requests("graphql").stream().anyMatch(r -> r.body.contains("productType") && r.body.contains("Jackets")));
    }

}
