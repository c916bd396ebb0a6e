/*
 * Static helpers that drive the cart as a user would and read back what it shows, for the cart and
 * catalog tests. Every step polls through ScreenTestSupport.await instead of sleeping. Most reads
 * lay the list out first, so that rows beyond the window exist as views. A typical run is
 * addToCart on a collection list, then openCart, coupon, checkout and continueShopping in that
 * order, with cartTexts, row and priceDetail checking the screen between steps.
 */
package beltanex.android.app.cart;

import static beltanex.android.app.ScreenTestSupport.await;
import static beltanex.android.app.ScreenTestSupport.findText;
import static beltanex.android.app.ScreenTestSupport.layOut;
import static beltanex.android.app.ScreenTestSupport.nextScreen;
import static beltanex.android.app.ScreenTestSupport.open;
import static beltanex.android.app.ScreenTestSupport.shown;
import static beltanex.android.app.ScreenTestSupport.tap;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.android.material.textfield.TextInputLayout;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import beltanex.android.app.R;
import beltanex.android.app.catalog.CatalogApp;
import beltanex.android.app.fragments.VariantSelectionFragment;

/** The cart's own steps: products added from a collection's list as a user adds them, the cart opened from the list, its coupon sheet and Checkout, what the cart's rows and price details show. */
public final class CartTestSupport {
    private CartTestSupport() {
    }

    /** Taps the add button on the product's card (and, for a product with options, the add button of the chooser it opens). */
    public static void addToCart(Activity list, String product) {
        // Index 1 of the card's action row is the add button. The toasts are cleared before the
        // tap so that an older "Added to your bag" toast cannot satisfy the waits below.
        View add = CatalogApp.action(list, product, 1);
        ShadowToast.reset();
        tap(add);
        // A product with options shows no toast at first but opens a VariantSelectionFragment, so
        // either outcome ends this first wait.
        await(product, () -> ShadowToast.getTextOfLatestToast() != null || chooser(list) != null);
        if (chooser(list) != null) tap(chooser(list).requireView().findViewById(R.id.btn_add_to_cart));
        await(product + " added", () -> "Added to your bag".equals(ShadowToast.getTextOfLatestToast()));
        // The list waits behind its "Please wait" while the cart is sent to the customer's other devices
        await(product + " sent", () -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /**
     * Returns the first visible VariantSelectionFragment in the list's support fragment manager,
     * or null. The cast requires the list to be a FragmentActivity.
     */
    private static Fragment chooser(Activity list) {
        return ((FragmentActivity) list).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VariantSelectionFragment && f.isVisible()).findFirst().orElse(null);
    }

    /** The cart, opened from the cart icon of the list's bar. */
    public static Activity openCart(Activity list) {
        // Returns the activity started by the intent that the cart icon's tap fires, through
        // nextScreen and open.
        tap(list.findViewById(R.id.action_cart));
        return open(nextScreen(list));
    }

    /**
     * Taps the view of the cart's list that find gives (found again for each try) until the tap has done its part,
     * once the cart has loaded. The list is laid out whole only for the tap: a layout at the window's own size before
     * the tap's click runs takes a row near the end off the window and drops the click, so the row is tapped again.
     */
    private static void tapInList(Activity cart, String what, Supplier<View> find, BooleanSupplier done) {
        awaitLoaded(cart);
        // On each try the whole window is laid out, the view is tapped only while done is still
        // false, and then done is checked again. A tap whose click was dropped is therefore
        // repeated, and a successful tap is never doubled. find runs again on each try because a
        // layout can rebind rows to other views.
        await(what, () -> {
            layOut(cart.getWindow().getDecorView());
            if (!done.getAsBoolean()) tap(find.get());
            return done.getAsBoolean();
        });
    }

    /** Waits until the cart has loaded (its progress bar is gone). */
    static void awaitLoaded(Activity cart) {
        await("the cart loaded", () -> cart.findViewById(R.id.cart_progressBar).getVisibility() != View.VISIBLE);
    }

    /** A code given in the coupon sheet that the cart's Apply coupon row opens, once the sheet closes or tells why not: the sheet. */
    public static Dialog coupon(Activity cart, String code) {
        // Remembered so the wait can tell the coupon sheet apart from any dialog shown earlier.
        Dialog before = ShadowDialog.getLatestDialog();
        // The tap target is the parent of the Apply coupon text, which is the row holding it. The
        // step is done once a new dialog appears that contains the coupon input.
        tapInList(cart, "the coupon sheet", () -> (View) findText(cart.getWindow().getDecorView(), "Apply coupon").getParent(),
                () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.coupon_input) != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.coupon_input)).setText(code);
        tap(sheet.findViewById(R.id.apply_button));
        TextInputLayout input = sheet.findViewById(R.id.coupon_input_layout);
        // Two outcomes end the wait: either the sheet has closed, or its input layout shows an
        // error explaining why the code was refused. The caller tells which from the returned
        // sheet.
        await("the coupon's answer", () -> !sheet.isShowing() || !TextUtils.isEmpty(input.getError()));
        return sheet;
    }

    /** The terms of sale accepted, and the cart's Checkout tapped. */
    public static void checkout(Activity cart) {
        // A Supplier, so the checkbox is looked up again after each layout. The lookup can return
        // null while the checkbox's row is off the list.
        Supplier<CheckBox> terms = () -> (CheckBox) findText(cart.getWindow().getDecorView(), "I accept the terms of sale");
        // The box is tapped only while it is unchecked, so calling checkout when the terms are
        // already accepted does not untick them.
        tapInList(cart, "the terms accepted", terms::get, () -> terms.get() != null && terms.get().isChecked());
        tap(cart.findViewById(R.id.btn_place_order));
    }

    /**
     * The order page's Continue shopping, once the page shows the order's number: the main screen it opens. The page
     * finishes with the screens under it (finishAffinity), and they are destroyed as the system destroys them.
     */
    public static Intent continueShopping(Activity orderPage) {
        // The "#" in the order number's text shows that the order has loaded.
        await("the order's number", () -> ((TextView) orderPage.findViewById(R.id.txt_order_number)).getText().toString().contains("#"));
        tap(orderPage.findViewById(R.id.btn_continue_shopping));
        Intent main = nextScreen(orderPage);
        // The screens are taken through pause, stop and destroy in that order. Each loop works on
        // the stage the previous loop leaves them in, just as the system tears down finished
        // activities.
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        ActivityLifecycleMonitor screens = ActivityLifecycleMonitorRegistry.getInstance();
        for (Activity screen : screens.getActivitiesInStage(Stage.RESUMED)) system.callActivityOnPause(screen);
        for (Activity screen : screens.getActivitiesInStage(Stage.PAUSED)) system.callActivityOnStop(screen);
        // Screens that were only created never reach PAUSED, so they are destroyed straight from
        // CREATED.
        for (Stage stage : List.of(Stage.CREATED, Stage.STOPPED)) {
            for (Activity screen : screens.getActivitiesInStage(stage)) system.callActivityOnDestroy(screen);
        }
        return main;
    }

    /** Every text the cart screen shows, its list laid out whole. */
    static List<String> cartTexts(Activity cart) {
        // The cart's RecyclerView is laid out before its texts are collected, so rows below the
        // window's height are bound and their texts are included.
        layOut(cart.findViewById(R.id.layout_shopping_cart_items));
        return shown(cart.getWindow().getDecorView());
    }

    /** The cart row showing this product. */
    static View row(Activity cart, String title) {
        // Called only for its layout, so that every row is a child of the list before the search.
        cartTexts(cart);
        RecyclerView list = cart.findViewById(R.id.layout_shopping_cart_items);
        // The product name must match exactly, and the first match wins: if two rows share a
        // title, the upper one is returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.txtview_product_name);
            if (name != null && name.getText().toString().equals(title)) return list.getChildAt(i);
        }
        // The error lists every text the screen shows, to reveal what the cart held instead.
        throw new AssertionError("no row for " + title + " in " + cartTexts(cart));
    }

    /** The text shown beside a label of the price details, e.g. "Total", or null. */
    public static String priceDetail(Activity cart, String label) {
        List<String> shown = cartTexts(cart);
        // The last occurrence of the label is used, so an earlier text equal to it is skipped, and
        // the value is the text that follows it. For example, shown [..., "Total", "$48.60"] gives
        // "$48.60". If the label is the very last text, this throws IndexOutOfBoundsException
        // rather than returning null.
        int at = shown.lastIndexOf(label);
        return at < 0 ? null : shown.get(at + 1);
    }
}
