package beltanex.android.app.catalog;

import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import beltanex.android.app.R;
import beltanex.android.app.activities.ProductDetailsActivity;
import standin.StandInServer;

import static beltanex.android.app.ScreenTestSupport.await;
import static beltanex.android.app.ScreenTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 18: a product's page shows the products the recommendation service (Nosto) relates to it. */
@RunWith(RobolectricTestRunner.class)
public class RelatedProductsTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static List<String> related(ProductDetailsActivity page) {
        LinearLayout layout = page.findViewById(R.id.pdp_related);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            lines.add(((TextView) layout.getChildAt(i)).getText().toString());
        }
        return lines;
    }

    @Test
    public void theRecommendationServicesRelatedProductsAreShown() {
        ProductDetailsActivity page = CatalogApp.openProduct(startApp(), "Accessories", "Leather Belt");
        await("the related products", () -> related(page).contains("You may also like"));
        String question = server.requests("api.nosto.com").get(0).body;
        assertTrue(question.contains("1006"));
        assertEquals("demo-nosto-token", server.requests("api.nosto.com").get(0).header("authorization"));
        List<String> lines = related(page);
        int heading = lines.indexOf("You may also like");
        assertTrue(lines.toString(), heading >= 0 && lines.size() > heading + 1);
    }
}
