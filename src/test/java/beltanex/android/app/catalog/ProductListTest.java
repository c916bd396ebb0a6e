package beltanex.android.app.catalog;

import android.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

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
import static beltanex.android.app.ScreenTestSupport.layOut;
import static beltanex.android.app.ScreenTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: a collection's product list, opened from the Shop feature's list. */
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

    private static int top(ProductActivity screen, int id) {
        int[] at = new int[2];
        screen.findViewById(id).getLocationInWindow(at);
        return at[1];
    }

    /** Job 14: a collection page by page under the sort bar (the config puts it at the top), then sorted by price. */
    @Test
    public void aCollectionLoadsPageByPageAndSortsByPrice() {
        ProductActivity screen = CatalogApp.openCollection(startApp(), "Socks");
        RecyclerView list = screen.findViewById(R.id.product_recyclerview);
        await("the first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 21);
        assertEquals(1, server.requests("graphql").stream().filter(r -> r.body.contains("Collection/306")).count());
        layOut(screen.getWindow().getDecorView());
        assertTrue(top(screen, R.id.toolbar) + screen.findViewById(R.id.toolbar).getHeight() <= top(screen, R.id.bottomLayout));
        assertTrue(top(screen, R.id.bottomLayout) + screen.findViewById(R.id.bottomLayout).getHeight() <= top(screen, R.id.product_recyclerview));

        await("the second page", () -> CatalogApp.shownTitles(screen).size() == 25);
        List<String> titles = CatalogApp.shownTitles(screen);
        assertEquals("Ankle Sock 01", titles.get(0));
        assertEquals("Ankle Sock 25", titles.get(24));

        screen.findViewById(R.id.linear_layout_sort).performClick();
        AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(sort).clickOnItem(3);
        await("the sorted products", () -> CatalogApp.shownTitles(screen).size() == 25
                && CatalogApp.shownTitles(screen).get(0).equals("Ankle Sock 07"));
        assertTrue(server.requests("graphql").stream().anyMatch(r -> r.body.contains("Collection/306") && r.body.contains("sortKey:PRICE") && r.body.contains("reverse:true")));
    }
}
