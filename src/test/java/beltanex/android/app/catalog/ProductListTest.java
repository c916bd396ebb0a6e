package beltanex.android.app.catalog;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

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

/** Job 14: a collection's product list, opened as the category list opens it. */
@RunWith(RobolectricTestRunner.class)
public class ProductListTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static RecyclerView list(ActivityController<ProductActivity> screen) {
        return screen.get().findViewById(R.id.product_recyclerview);
    }

    /** Job 14: a collection page by page, then sorted by price. */
    @Test
    public void aCollectionLoadsPageByPageAndSortsByPrice() {
        CatalogApp.startApp();
        ActivityController<ProductActivity> screen = CatalogApp.openCollection("306", "Socks");
        CatalogApp.waitFor("the first page", () -> list(screen).getAdapter() != null && list(screen).getAdapter().getItemCount() == 21);
        assertEquals(1, server.requests("graphql").stream().filter(r -> r.body.contains("Collection/306")).count());

        CatalogApp.waitFor("the second page", () -> CatalogApp.shownTitles(screen.get()).size() == 25);
        List<String> titles = CatalogApp.shownTitles(screen.get());
        assertEquals("Ankle Sock 01", titles.get(0));
        assertEquals("Ankle Sock 25", titles.get(24));

        screen.get().findViewById(R.id.linear_layout_sort).performClick();
        AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(sort).clickOnItem(3);
        CatalogApp.waitFor("the sorted products", () -> CatalogApp.shownTitles(screen.get()).size() == 25
                && CatalogApp.shownTitles(screen.get()).get(0).equals("Ankle Sock 07"));
        assertTrue(server.requests("graphql").stream().anyMatch(r -> r.body.contains("Collection/306") && r.body.contains("sortKey:PRICE") && r.body.contains("reverse:true")));
    }
}
