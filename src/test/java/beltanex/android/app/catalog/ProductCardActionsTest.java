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

/** Job 16: the actions on a product list's cards. */
@RunWith(RobolectricTestRunner.class)
public class ProductCardActionsTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Job 16: a card's add to cart puts the product in the cart; its heart asks for a sign-in, as the Swym wishlist needs one. */
    @Test
    public void aCardAddsToTheCartAndItsHeartAsksForASignIn() {
        CatalogApp.startApp();
        ActivityController<ProductActivity> screen = CatalogApp.openCollection("303", "Accessories");
        CatalogApp.waitFor("the products", () -> CatalogApp.shownTitles(screen.get()).size() == 3);

        ViewGroup actions = CatalogApp.card(screen.get(), "Canvas Tote").findViewById(R.id.product_action_linearLayout);
        actions.getChildAt(1).performClick();
        CatalogApp.waitFor("the cart's answer", () -> "Added to your bag".equals(ShadowToast.getTextOfLatestToast()));

        List<ShoppingCartItem> rows = ShopifyDbHelper.getInstance(RuntimeEnvironment.getApplication()).getCartItems();
        assertEquals(1, rows.size());
        assertEquals("2031", rows.get(0).getVariant_id());
        assertEquals(1, rows.get(0).getQuantity());

        actions = CatalogApp.card(screen.get(), "Leather Belt").findViewById(R.id.product_action_linearLayout);
        actions.getChildAt(0).performClick();

        assertEquals("beltanex.android.app.activities.LoginActivity", shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(server.state().wishlists.isEmpty());
    }
}
