package beltanex.android.app.catalog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import beltanex.android.app.R;
import beltanex.android.app.activities.ProductDetailsActivity;
import ecommerce.privaza.shopify.database.ShopifyDbHelper;
import privaza.android.baselib.model.ShoppingCartItem;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 17: a product's page, opened from its card: its images and price, and a variant chosen and put in the cart. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailsTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void aVariantChosenOnTheProductsPageGoesInTheCart() {
        CatalogApp.startApp();
        ActivityController<ProductDetailsActivity> page = CatalogApp.openProductFromList("302", "Apparel", "Classic Tee");
        CatalogApp.waitFor("the product's images", () -> ((LinearLayout) page.get().findViewById(R.id.pdp_images)).getChildCount() >= 2);
        assertEquals("Classic Tee", ((TextView) page.get().findViewById(R.id.pdp_title)).getText().toString());
        assertTrue(((TextView) page.get().findViewById(R.id.pdp_price)).getText().toString().endsWith("20.00"));
        assertEquals("S / Black", ((TextView) page.get().findViewById(R.id.pdp_variant)).getText().toString());

        page.get().findViewById(R.id.pdp_add_to_cart).performClick();
        CatalogApp.waitFor("the variant chooser", () -> page.get().getSupportFragmentManager().findFragmentByTag("VariantSelectionFragment") != null);
        View chooser = page.get().getSupportFragmentManager().findFragmentByTag("VariantSelectionFragment").requireView();
        CatalogApp.layOut(chooser);
        CatalogApp.withText(chooser, "L").performClick();
        assertFalse(chooser.findViewById(R.id.btn_add_to_cart).isEnabled());
        CatalogApp.withText(chooser, "M").performClick();
        CatalogApp.withText(chooser, "White").performClick();
        chooser.findViewById(R.id.btn_add_to_cart).performClick();
        CatalogApp.waitFor("the cart's answer", () -> "Added to your bag".equals(ShadowToast.getTextOfLatestToast()));

        List<ShoppingCartItem> rows = ShopifyDbHelper.getInstance(RuntimeEnvironment.getApplication()).getCartItems();
        assertEquals(1, rows.size());
        assertEquals("2005", rows.get(0).getVariant_id());
    }
}
