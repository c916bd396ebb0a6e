/*
 * Opens the Classic Tee page and waits for the currency picker and the first price. It then picks
 * CAD in the picker's dialog and waits for the price in that currency. Finally it checks that the
 * StandInServer received a GraphQL request carrying @inContext(country:CA).
 */
package beltanex.android.app.catalog;

import android.view.View;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import beltanex.android.app.R;
import beltanex.android.app.activities.ProductDetailsActivity;
import standin.StandInServer;

import static beltanex.android.app.ScreenTestSupport.await;
import static beltanex.android.app.ScreenTestSupport.find;
import static beltanex.android.app.ScreenTestSupport.layOut;
import static beltanex.android.app.ScreenTestSupport.startApp;
import static beltanex.android.app.ScreenTestSupport.tap;
import static org.junit.Assert.assertTrue;

/** The shop's currencies (its localization), and prices shown in the one chosen. */
@RunWith(RobolectricTestRunner.class)
public class CurrencyTest {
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
    public void aChosenCurrencyShowsThePricesInIt() {
        ProductDetailsActivity page = CatalogApp.openProduct(startApp(), "Apparel", "Classic Tee");
        TextView price = page.findViewById(R.id.pdp_price);
        // The picker must be visible and the price must end in 20.00, the price shown before any
        // currency is chosen.
        await("the currencies", () -> page.findViewById(R.id.pdp_currency).getVisibility() == View.VISIBLE && price.getText().toString().endsWith("20.00"));

        tap(page.findViewById(R.id.pdp_currency));
        // The tap opens an alert dialog, whose rows are laid out before the search so that every
        // currency row exists as a view.
        View currencies = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        layOut(currencies);
        // The currency row is matched by its text starting with "CAD".
        tap(find(currencies, v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith("CAD")));

        // 27.00 is the same tee's price once CAD is chosen.
        await("the price in Canadian dollars", () -> price.getText().toString().endsWith("27.00"));
        assertTrue(server.requests("graphql").stream().anyMatch(r -> r.body.contains("@inContext(country:CA)")));
    }
}
