package beltanex.android.app.cart;

import static beltanex.android.app.ScreenTestSupport.await;
import static beltanex.android.app.ScreenTestSupport.awaitText;
import static beltanex.android.app.ScreenTestSupport.layOut;
import static beltanex.android.app.ScreenTestSupport.nextScreen;
import static beltanex.android.app.ScreenTestSupport.open;
import static beltanex.android.app.ScreenTestSupport.openFeature;
import static beltanex.android.app.ScreenTestSupport.shown;
import static beltanex.android.app.ScreenTestSupport.tapRow;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowToast;

import java.util.List;

import beltanex.android.app.R;
import beltanex.android.app.fragments.VariantSelectionFragment;

/** The cart's own steps: products added from a collection's list as a user adds them, the cart opened from the list, what the cart's rows and price details show. */
final class CartTestSupport {
    private CartTestSupport() {
    }

    /** A collection opened from the Shop feature of the main screen (the launcher's next screen). */
    static Activity openCollection(Intent mainScreen, String title) {
        Activity shop = openFeature(mainScreen, "Shop");
        tapRow(awaitText(shop, title));
        return open(nextScreen(shop));
    }

    /** Taps the add button on the product's card (and, for a product with options, the add button of the chooser it opens). */
    static void addToCart(Activity list, String product) {
        View card = awaitText(list, product);
        while (!(card.getParent() instanceof RecyclerView)) card = (View) card.getParent();
        ShadowToast.reset();
        ((ViewGroup) card.findViewById(R.id.product_action_linearLayout)).getChildAt(1).performClick();
        await(product, () -> ShadowToast.getTextOfLatestToast() != null || chooser(list) != null);
        if (chooser(list) != null) chooser(list).requireView().findViewById(R.id.btn_add_to_cart).performClick();
        await(product + " added", () -> "Added to your bag".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Fragment chooser(Activity list) {
        return ((FragmentActivity) list).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VariantSelectionFragment && f.isVisible()).findFirst().orElse(null);
    }

    /** The cart, opened from the cart icon of the list's bar. */
    static Activity openCart(Activity list) {
        list.findViewById(R.id.action_cart).performClick();
        return open(nextScreen(list));
    }

    /** Every text the cart screen shows, its list laid out whole. */
    static List<String> cartTexts(Activity cart) {
        layOut(cart.findViewById(R.id.layout_shopping_cart_items));
        return shown(cart.getWindow().getDecorView());
    }

    /** The cart row showing this product. */
    static View row(Activity cart, String title) {
        cartTexts(cart);
        RecyclerView list = cart.findViewById(R.id.layout_shopping_cart_items);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.txtview_product_name);
            if (name != null && name.getText().toString().equals(title)) return list.getChildAt(i);
        }
        throw new AssertionError("no row for " + title + " in " + cartTexts(cart));
    }

    /** The text shown beside a label of the price details, e.g. "Total", or null. */
    static String priceDetail(Activity cart, String label) {
        List<String> shown = cartTexts(cart);
        int at = shown.lastIndexOf(label);
        return at < 0 ? null : shown.get(at + 1);
    }
}
