/*
 * Checks a collection's product list: paging, sorting from the bar, switching collections from the
 * strip, the bar placed at the bottom, a promotion banner and a search. Tests that need a server
 * flag set it before startApp, open a screen through CatalogApp or ScreenTestSupport helpers,
 * compare the shown titles, and then read the server's request log to prove which call produced
 * them. Several checks match request bodies and parameters as plain text.
 */
package beltanex.android.app.catalog;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import beltanex.android.app.R;
import beltanex.android.app.activities.ProductActivity;
import standin.StandInServer;

import static beltanex.android.app.ScreenTestSupport.await;
import static beltanex.android.app.ScreenTestSupport.awaitText;
import static beltanex.android.app.ScreenTestSupport.nextScreen;
import static beltanex.android.app.ScreenTestSupport.open;
import static beltanex.android.app.ScreenTestSupport.openFeature;
import static beltanex.android.app.ScreenTestSupport.openRow;
import static beltanex.android.app.ScreenTestSupport.startApp;
import static beltanex.android.app.ScreenTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A collection's product list, opened from the Shop feature's list. */
@RunWith(RobolectricTestRunner.class)
public class ProductListTest {
    private StandInServer server;

    @Before
    public void startServer() {
        server = StandInServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A collection page by page under the sort bar (the config puts it at the top), sorted by price with the bar's Sort; the strip of the shop's categories switches to another collection. */
    @Test
    public void aCollectionLoadsPageByPageSortsByPriceAndTheStripSwitchesCollections() {
        ProductActivity screen = CatalogApp.openCollection(startApp(), "Socks");
        RecyclerView list = screen.findViewById(R.id.product_recyclerview);
        // Counts the adapter's items, not shown titles, so any rows the adapter holds besides
        // products are part of the 22.
        await("the first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 22);
        // Exactly one GraphQL request naming Collection/306 at this point, so the first page took
        // a single query.
        assertEquals(1, server.requests("graphql").stream().filter(r -> r.body.contains("Collection/306")).count());

        // The test never scrolls, so the list must fetch the second page by itself; 25 titles is
        // the whole collection.
        await("the second page", () -> CatalogApp.shownTitles(screen).size() == 25);
        List<String> titles = CatalogApp.shownTitles(screen);
        // Titles 01 and 25 at the two ends show the pages joined in order.
        assertEquals("Ankle Sock 01", titles.get(0));
        assertEquals("Ankle Sock 25", titles.get(24));

        tap(screen.findViewById(R.id.linear_layout_sort));
        tap(awaitText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Price, high to low"));
        // Both parts are needed: the size is already 25 before sorting, and Ankle Sock 07 in first
        // place is what shows the new order arrived with every product.
        await("the sorted products", () -> CatalogApp.shownTitles(screen).size() == 25
                && CatalogApp.shownTitles(screen).get(0).equals("Ankle Sock 07"));
        // The body is matched as text, so the query must contain sortKey:PRICE and reverse:true
        // written exactly so, with no spaces after the colons.
        assertTrue(server.requests("graphql").stream().anyMatch(r -> r.body.contains("Collection/306") && r.body.contains("sortKey:PRICE") && r.body.contains("reverse:true")));

        // Accessories is found by its shown text anywhere on the screen; the exact three-title
        // list awaited next shows the socks were replaced, not appended to.
        tap(awaitText(screen, "Accessories"));
        await("the other collection", () -> CatalogApp.shownTitles(screen).equals(List.of("Canvas Tote", "Wool Beanie", "Leather Belt")));
    }

    /** With the bar at the bottom, its Sort and Filter open the sort options and the filter sheet. */
    @Test
    public void theBarAtTheBottomOpensSortAndFilter() {
        // Set before the app starts so the product screen is built with the bar at the bottom.
        server.state().sortFilterPosition = "bottom";
        ProductActivity screen = CatalogApp.openCollection(startApp(), "Socks");
        // At least 20 rather than an exact count: the test needs only some products loaded, not a
        // particular page.
        await("the products", () -> CatalogApp.shownTitles(screen).size() >= 20);
        // The bottom bar's controls are textView_sort and textView_filter, where the top bar in
        // the first test used linear_layout_sort.
        tap(screen.findViewById(R.id.textView_sort));
        AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(sort.isShowing());
        // Dismissed so the sort dialog is no longer showing when Filter is tapped.
        sort.dismiss();
        tap(screen.findViewById(R.id.textView_filter));
        await("the filter sheet", () -> screen.getSupportFragmentManager().findFragmentByTag("FilterBottomSheetFragment") != null);
    }

    /** A store's promotional banner leads the list, and every product of the collection follows it. */
    @Test
    public void aPromotionalBannerLeadsTheListOfEveryProduct() {
        // The banner is looked up by this same text, so the two strings must match.
        server.state().plpPromotion = "Summer sale";
        ProductActivity screen = CatalogApp.openCollection(startApp(), "Accessories");
        awaitText(screen, "Summer sale");
        // The three titles are the full Accessories list of the first test, so the banner takes no
        // product's place.
        await("the products", () -> CatalogApp.shownTitles(screen).equals(List.of("Canvas Tote", "Wool Beanie", "Leather Belt")));
    }

    /** A search through the config's search integration pages on as its list ends; the collections still load after it (the list's own sort options stay). */
    @Test
    public void aSearchPagesOnAndTheCollectionsStillLoadAfterIt() {
        Activity shop = openFeature(startApp(), "Shop");
        tap(shop.findViewById(R.id.imageView_search_view));
        Activity search = open(nextScreen(shop));
        ((EditText) search.findViewById(R.id.search_input)).setText("sock");
        tap(search.findViewById(R.id.search_go));
        awaitText(search.getWindow().getDecorView(), "Ankle Sock 25");
        // A matching request with page=3 shows the search asked for at least a third page.
        assertTrue(server.requests("search.").stream().anyMatch(r -> "3".equals(r.param("page"))));

        // The cast throws unless the Apparel row still opens a ProductActivity after the search.
        ProductActivity apparel = (ProductActivity) openRow(shop, "Apparel");
        await("the collection", () -> CatalogApp.shownTitles(apparel).equals(List.of("Classic Tee", "Denim Jacket")));
    }
}
