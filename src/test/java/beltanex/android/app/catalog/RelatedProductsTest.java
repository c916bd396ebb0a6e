/*
 * Opens product pages against one StandInServer shared by both tests and reads the pdp_related
 * area as a flat list of shown lines, cut into sections by known heading texts. section finds a
 * heading and keeps the lines up to the next heading in HEADINGS. Each test waits until the
 * sections it needs have lines, then checks what the page sent to the recommendation service.
 */
package beltanex.android.app.catalog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import beltanex.android.app.R;
import beltanex.android.app.activities.ProductDetailsActivity;
import standin.StandInServer;

import static beltanex.android.app.ScreenTestSupport.await;
import static beltanex.android.app.ScreenTestSupport.shown;
import static beltanex.android.app.ScreenTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A product's page shows the products the recommendation service (Nosto) relates to it. */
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

    /**
     * Every heading the pdp_related area may show must be listed here, since section stops only at
     * these texts; an unlisted heading and its lines would count as part of the section above.
     */
    private static final List<String> HEADINGS = List.of("Related products", "You may also like", "Related");

    /** The lines the page shows under a section's heading, up to the next heading. */
    private static List<String> section(ProductDetailsActivity page, String heading) {
        List<String> lines = shown(page.findViewById(R.id.pdp_related));
        // A missing heading gives indexOf -1, so start is 0; the start > 0 test then keeps end at
        // 0 and the result is empty. Example: lines [Related products, A, B, You may also like, C]
        // with heading "Related products" give start 1 and end 3, so [A, B].
        int start = lines.indexOf(heading) + 1, end = start;
        while (start > 0 && end < lines.size() && !HEADINGS.contains(lines.get(end))) end++;
        return lines.subList(start, end);
    }

    /** Nosto's related products, and the shop's own (related_products) up to their limit of 4. */
    @Test
    public void theRecommendationServicesRelatedProductsAreShown() {
        ProductDetailsActivity page = CatalogApp.openProduct(startApp(), "Accessories", "Leather Belt");
        // Both sections must have lines before the request log is read, so the Nosto call is
        // already recorded by then.
        await("the related products", () -> !section(page, "You may also like").isEmpty() && !section(page, "Related products").isEmpty());
        String question = server.requests("api.nosto.com").get(0).body;
        // The first request to api.nosto.com must contain 1006 in its body and carry the shop's
        // token in its authorization header.
        assertTrue(question.contains("1006"));
        assertEquals("demo-nosto-token", server.requests("api.nosto.com").get(0).header("authorization"));
        assertEquals(4, section(page, "Related products").size());
    }

    /** With LimeSpot turned on in the config, the page gets the visitor a LimeSpot context and shows LimeSpot's related products. */
    @Test
    public void limeSpotsRelatedProductsAreShownWhenTheConfigTurnsItOn() {
        server.state().limeSpotEnabled = true;
        ProductDetailsActivity page = CatalogApp.openProduct(startApp(), "Apparel", "Classic Tee");
        await("LimeSpot's related products", () -> section(page, "Related").contains("Denim Jacket"));
        // Exactly one UserAuthentication call, so the page asks for the LimeSpot context once and
        // does not repeat it for the Related request.
        assertEquals(1, server.requests("limespot.").stream().filter(r -> r.path.endsWith("/UserAuthentication")).count());
        assertTrue(server.requests("limespot.").stream().anyMatch(r -> r.path.endsWith("/Related") && "1001".equals(r.param("identifiers"))));
    }
}
