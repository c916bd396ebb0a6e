package beltanex.android.app.catalog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import beltanex.android.app.R;
import beltanex.android.app.activities.ProductDetailsActivity;
import com.shopify.buy3.Storefront;
import ecommerce.privaza.shopify.buy3.product.fetch.ProductByIdsFetcher;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.database.ShopifyDbHelper;
import io.reactivex.observers.TestObserver;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import standin.StandInServer;

import static beltanex.android.app.ScreenTestSupport.await;
import static beltanex.android.app.ScreenTestSupport.findText;
import static beltanex.android.app.ScreenTestSupport.layOut;
import static beltanex.android.app.ScreenTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 17: a product's page, opened from its card: its images and price, and a variant chosen and put in the cart; the product data it fetches. */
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
        ProductDetailsActivity page = CatalogApp.openProduct(startApp(), "Apparel", "Classic Tee");
        await("the product's images", () -> ((LinearLayout) page.findViewById(R.id.pdp_images)).getChildCount() >= 2);
        assertEquals("Classic Tee", ((TextView) page.findViewById(R.id.pdp_title)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.pdp_price)).getText().toString().endsWith("20.00"));
        assertEquals("S / Black", ((TextView) page.findViewById(R.id.pdp_variant)).getText().toString());

        page.findViewById(R.id.pdp_add_to_cart).performClick();
        await("the variant chooser", () -> page.getSupportFragmentManager().findFragmentByTag("VariantSelectionFragment") != null);
        View chooser = page.getSupportFragmentManager().findFragmentByTag("VariantSelectionFragment").requireView();
        layOut(chooser);
        findText(chooser, "L").performClick();
        assertFalse(chooser.findViewById(R.id.btn_add_to_cart).isEnabled());
        findText(chooser, "M").performClick();
        findText(chooser, "White").performClick();
        chooser.findViewById(R.id.btn_add_to_cart).performClick();
        await("the cart's answer", () -> "Added to your bag".equals(ShadowToast.getTextOfLatestToast()));

        List<ShoppingCartItem> rows = ShopifyDbHelper.getInstance(RuntimeEnvironment.getApplication()).getCartItems();
        assertEquals(1, rows.size());
        assertEquals("2005", rows.get(0).getVariant_id());
    }

    /** The fetch the product's page makes, with a metafield the config can name: each product with its variants, selling plans and metafields. */
    @Test
    public void productsAreFetchedWithVariantsSellingPlansAndMetafields() {
        startApp();
        ConfigModel metafields = new ConfigModel();
        metafields.object1 = new ArrayList<>(List.of(new Storefront.HasMetafieldsIdentifier("custom", "material")));
        TestObserver<ArrayList<ProductModel>> fetched = new ProductByIdsFetcher(SDKUtility.graphClient(), RuntimeEnvironment.getApplication(), "", false)
                .fetchByIds("1003,1001", metafields).test();
        await("the products", () -> fetched.valueCount() == 1);
        ProductModel coffee = fetched.values().get(0).get(0), tee = fetched.values().get(0).get(1);
        assertEquals("House Coffee Beans", coffee.getTitle());
        assertEquals(40.0f, coffee.getVariantList().get(1).getPrice(), 0.001f);
        assertEquals(2, coffee.getVariantList().get(0).getVariantSubscriptionPlanModel().size());
        assertTrue(tee.getJsonObject().contains("100% cotton"));
        assertTrue(tee.getVariantList().get(0).getOriginal_price() > tee.getVariantList().get(0).getPrice());
    }
}
