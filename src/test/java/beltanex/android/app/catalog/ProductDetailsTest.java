/*
 * Opens a product's page from its card and checks what it shows and how a chosen variant reaches
 * the cart. Unlike the other test classes here, each test starts its own StandInServer, so a state
 * change such as turning on variantImageAutomator does not carry over to the next test. One test
 * reads the images, title, prices and variant, then picks options in the chooser and checks the
 * local cart row. The other turns the automator on and checks that the page keeps only its
 * variant's image, fetched with a single request for the product's images.
 */
package beltanex.android.app.catalog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import beltanex.android.app.R;
import beltanex.android.app.activities.ProductDetailsActivity;
import ecommerce.privaza.shopify.database.ShopifyDbHelper;
import privaza.android.baselib.model.ShoppingCartItem;
import standin.StandInServer;

import static beltanex.android.app.ScreenTestSupport.await;
import static beltanex.android.app.ScreenTestSupport.awaitText;
import static beltanex.android.app.ScreenTestSupport.findText;
import static beltanex.android.app.ScreenTestSupport.startApp;
import static beltanex.android.app.ScreenTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A product's page, opened from its card: its images, price, compare-at price and the config's metafields, and a variant chosen and put in the cart. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailsTest {
    /**
     * One per test: set in startServer and stopped in stopServer.
     */
    private StandInServer server;

    @Before
    public void startServer() {
        server = StandInServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The images the page shows, by their addresses. */
    private static List<String> images(ProductDetailsActivity page) {
        // Each tile's content description holds its image address, so the tiles are compared by
        // address. A missing description reads as "null" through String.valueOf.
        LinearLayout layout = page.findViewById(R.id.pdp_images);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) out.add(String.valueOf(layout.getChildAt(i).getContentDescription()));
        return out;
    }

    @Test
    public void aVariantChosenOnTheProductsPageGoesInTheCart() {
        ProductDetailsActivity page = CatalogApp.openProduct(startApp(), "Apparel", "Classic Tee");
        // Waits for a metafield's text, which shows that the page's data has loaded.
        awaitText(page, "material: 100% cotton");
        // The two pictures, then the video's tile, which shows the video's preview picture.
        String black = "https://cdn.demo-shop.example/images/classic-tee-black.png";
        // The first address appears twice because the third tile, the video's, shows the same
        // picture as the first.
        assertEquals(List.of(black, "https://cdn.demo-shop.example/images/classic-tee-white.png", black), images(page));
        LinearLayout tiles = page.findViewById(R.id.pdp_images);
        // Waits until each of the three tiles has a drawable.
        await("the tiles' pictures", () -> ((ImageView) tiles.getChildAt(0)).getDrawable() != null && ((ImageView) tiles.getChildAt(1)).getDrawable() != null
                && ((ImageView) tiles.getChildAt(2)).getDrawable() != null);
        assertEquals("Classic Tee", ((TextView) page.findViewById(R.id.pdp_title)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.pdp_price)).getText().toString().endsWith("20.00"));
        assertTrue(((TextView) page.findViewById(R.id.pdp_compare_price)).getText().toString().endsWith("25.00"));
        // "S / Black" is the variant shown when the page opens.
        assertEquals("S / Black", ((TextView) page.findViewById(R.id.pdp_variant)).getText().toString());

        tap(page.findViewById(R.id.pdp_add_to_cart));
        await("the variant chooser", () -> page.getSupportFragmentManager().findFragmentByTag("VariantSelectionFragment") != null);
        View chooser = page.getSupportFragmentManager().findFragmentByTag("VariantSelectionFragment").requireView();
        // With L picked, the add button must be disabled. Picking M and then White enables it, and
        // the local row below shows that this choice is variant 2005.
        tap(findText(chooser, "L"));
        assertFalse(chooser.findViewById(R.id.btn_add_to_cart).isEnabled());
        tap(findText(chooser, "M"));
        tap(findText(chooser, "White"));
        tap(chooser.findViewById(R.id.btn_add_to_cart));
        // The toast must say the item was added before the local rows are read.
        await("the cart's answer", () -> "Added to your bag".equals(ShadowToast.getTextOfLatestToast()));

        List<ShoppingCartItem> rows = ShopifyDbHelper.getInstance(RuntimeEnvironment.getApplication()).getCartItems();
        assertEquals(1, rows.size());
        assertEquals("2005", rows.get(0).getVariant_id());
    }

    /** With the variant image automator on, the page shows only its variant's images, as the shop's Admin API groups them. */
    @Test
    public void withTheImageAutomatorOnThePageShowsItsVariantsImages() {
        // Set before the app starts, so the page's first load already has the automator on.
        server.state().variantImageAutomator = true;
        ProductDetailsActivity page = CatalogApp.openProduct(startApp(), "Apparel", "Classic Tee");
        // Only the black image at its 200x200 size may remain, and exactly one request for the
        // product's images must have been made.
        await("the variant's images", () -> images(page).equals(List.of("https://cdn.demo-shop.example/images/classic-tee-black_200x200.png")));
        assertEquals(1, server.requests("/products/1001/images.json").size());
    }
}
