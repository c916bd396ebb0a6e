/*
 * Walks once through a product's reviews against a class-wide StandInServer: the page's reviews
 * line opens the ReviewFragment sheet, the sheet shows the server's reviews, and its write link
 * opens a form dialog. The form is sent first without a rating, which must raise a toast and send
 * no POST, and then with a rating of 4. After that the new review must show in the same open sheet
 * beside the old one and be stored as the server's fourth review.
 */
package beltanex.android.app.catalog;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import beltanex.android.app.R;
import beltanex.android.app.activities.ProductDetailsActivity;
import standin.StandInServer;

import static beltanex.android.app.ScreenTestSupport.await;
import static beltanex.android.app.ScreenTestSupport.awaitText;
import static beltanex.android.app.ScreenTestSupport.findText;
import static beltanex.android.app.ScreenTestSupport.startApp;
import static beltanex.android.app.ScreenTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** A product's reviews, read in the review sheet, and one written (not without a rating), which the open sheet then shows. */
@RunWith(RobolectricTestRunner.class)
public class ReviewsTest {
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
    public void reviewsAreReadAndOneIsWrittenOnlyWithARating() {
        ProductDetailsActivity page = CatalogApp.openProduct(startApp(), "Apparel", "Classic Tee");
        // The reviews line is tapped only after it becomes VISIBLE.
        await("the reviews line", () -> page.findViewById(R.id.pdp_reviews).getVisibility() == View.VISIBLE);
        tap(page.findViewById(R.id.pdp_reviews));
        await("the review sheet", () -> page.getSupportFragmentManager().findFragmentByTag("ReviewFragment") != null);
        Fragment sheet = page.getSupportFragmentManager().findFragmentByTag("ReviewFragment");
        TextView count = sheet.requireView().findViewById(R.id.product_review_textView_reviewcount);
        await("the reviews", () -> "2 reviews".equals(count.getText().toString()));
        awaitText(sheet.requireView(), "Shrinks a bit");

        tap(sheet.requireView().findViewById(R.id.product_review_tv_write_review));
        // The form is taken as the latest dialog Robolectric recorded, so no other dialog may open
        // between the tap and this line.
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.editText_display_name)).setText("Robin");
        ((EditText) form.findViewById(R.id.product_editText_email)).setText("robin@example.com");
        ((EditText) form.findViewById(R.id.editText_title)).setText("Good tee");
        ((EditText) form.findViewById(R.id.editText_review)).setText("Holds its shape.");
        tap(form.findViewById(R.id.rating_dialog_button));
        // The refusal is a toast with exactly this text, and no POST to the reviews host means the
        // rating check runs before anything is sent.
        assertEquals("Please rate the product", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requests("reviews.").stream().filter(r -> r.method.equals("POST")).count());

        ((RatingBar) form.findViewById(R.id.dialog_ratingbar)).setRating(4);
        // Same fields and the same button as before; only the rating changed, so the success comes
        // from the rating alone.
        tap(form.findViewById(R.id.rating_dialog_button));
        awaitText(sheet.requireView(), "Good tee");
        // The older review is still shown, so the sheet adds the new one instead of replacing its
        // list.
        assertNotNull(findText(sheet.requireView(), "Shrinks a bit"));
        // The sheet counted 2 reviews, yet the server holds 4 after one more is written, so not
        // every stored review belongs to this product's page.
        assertEquals(4, server.state().reviews.size());
        // The test takes the last of the four, index 3, to be the review just written.
        Map<String, Object> written = server.state().reviews.get(3);
        // Reading through Number accepts an Integer or a Long, whichever the stored value turns
        // out to be.
        assertEquals(1001L, ((Number) written.get("product")).longValue());
        assertEquals(4, ((Number) written.get("score")).intValue());
        assertEquals("Good tee", written.get("title"));
    }
}
