package beltanex.android.app.cart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import beltanex.android.app.R;
import beltanex.android.app.activities.MainActivityContainer;
import beltanex.android.app.activities.SplashActivity;
import beltanex.android.app.helpers.AppDetailsHelper;
import ecommerce.privaza.shopify.AppResourceIds;
import ecommerce.privaza.shopify.common.CartService;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import privaza.android.baselib.cart.AnalyticsTracker;
import privaza.android.baselib.cart.CartHelper;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.ShoppingCartItem;

/** The app started from its launcher against the stand-in server, products added, and the cart screen opened as the app opens it. */
final class CartTestSupport {
    private static Activity cart;

    private CartTestSupport() {
    }

    static void waitFor(BooleanSupplier done, String what) throws InterruptedException {
        for (int i = 0; i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what + (cart == null ? "" : "; the cart shows " + shown(cart) + " " + alertMessage()));
    }

    /** The launcher loads and stores the init config, then opens the main screen. */
    static void startApp() throws InterruptedException {
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null, "the main screen");
    }

    /** A product variant put in the cart the way the product list does it: the in-memory cart, then the device's database. */
    static void addToCart(String variantId, int quantity) throws Exception {
        CartService cartService = new CartService(RuntimeEnvironment.getApplication());
        ShoppingCartItem item = (ShoppingCartItem) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> cartService.fetchProductByVariantId(variantId, new LinkedHashMap<>(), quantity, "", cont));
        CartHelper.INSTANCE.addItem(LocalCart.getInstance(), item, false, null);
        cartService.performDBOperation(item, AppResourceIds.StringIds.addToCartTag, item.getQuantity());
    }

    /** The cart feature in its container, with the details the app gives it. */
    static Activity openCart() throws Exception {
        JSONObject feature = AnalyticsTracker.getInstance(RuntimeEnvironment.getApplication()).getFeatureByKey("shop_cart");
        JSONObject details = AppDetailsHelper.getInstance().getFeatureDetails(RuntimeEnvironment.getApplication(), feature);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivityContainer.class);
        intent.putExtra("feature_details", details.toString());
        cart = Robolectric.buildActivity(MainActivityContainer.class, intent).setup().get();
        return cart;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Lays the list out on a tall screen and returns every text the cart screen shows. */
    static List<String> shown(Activity cart) {
        RecyclerView list = cart.findViewById(R.id.layout_shopping_cart_items);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return texts(cart.getWindow().getDecorView());
    }

    /** The cart row showing this product. */
    static View row(Activity cart, String title) {
        shown(cart);
        RecyclerView list = cart.findViewById(R.id.layout_shopping_cart_items);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.txtview_product_name);
            if (name != null && name.getText().toString().equals(title)) return list.getChildAt(i);
        }
        throw new AssertionError("no row for " + title + " in " + shown(cart));
    }

    /** The first view of this type on the screen whose text is the given one. */
    static <T extends TextView> T viewWithText(View root, Class<T> type, String text) {
        if (type.isInstance(root) && ((TextView) root).getText().toString().equals(text)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = viewWithText(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The message of the alert dialog shown last, or "" when none is showing. */
    static String alertMessage() {
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The text shown beside a label of the price details, e.g. "Total". */
    static String priceDetail(Activity cart, String label) {
        List<String> shown = shown(cart);
        int at = shown.lastIndexOf(label);
        return at < 0 ? null : shown.get(at + 1);
    }
}
