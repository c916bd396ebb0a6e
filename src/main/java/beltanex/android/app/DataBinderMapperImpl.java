/*
 * Maps this app's layout resource ids to their binding classes for data binding. getDataBinder
 * turns an R.layout id into a small local id through INTERNAL_LAYOUT_ID_LOOKUP, checks the root
 * view's tag against the one expected for that layout and builds the binding, while getLayoutId
 * goes the other way, from tag to R.layout id. convertBrIdToString names BR ids, and
 * collectDependencies hands the base adapters mapper to the merged mapper. The lookup table, the
 * switch and InnerLayoutIdLookup must list the same nineteen layouts with the same tag strings, or
 * a layout is found by one method and not by another.
 */
package beltanex.android.app;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import beltanex.android.app.binding.FragmentMyOrdersBinding;
import beltanex.android.app.binding.BarcodeScanBinding;
import beltanex.android.app.binding.CartLocalDeliveryBindingImpl;
import beltanex.android.app.binding.CheckoutBinding;
import beltanex.android.app.binding.FragmentOrderConfirmationBinding;
import beltanex.android.app.binding.OnePageCheckoutBinding;
import beltanex.android.app.binding.PaymentOptionsWithProgressBindingImpl;
import beltanex.android.app.binding.SummaryBindingImpl;
import beltanex.android.app.binding.OrderDetailsItemBindingImpl;
import beltanex.android.app.binding.PaymentOptionsBindingImpl;
import beltanex.android.app.binding.ProductDetailsBindingImpl;
import beltanex.android.app.binding.ProfileNotificationBindingImpl;
import beltanex.android.app.binding.PullNotificationsBindingImpl;
import beltanex.android.app.binding.ShoppingCartBinding;
import beltanex.android.app.binding.ShoppingCartExtraMessageBinding;
import beltanex.android.app.binding.ShoppingCartFragmentBindingImpl;
import beltanex.android.app.binding.ShoppingCartIntegrationBinding;
import beltanex.android.app.binding.ShoppingCartItemDetailsBinding;
import beltanex.android.app.binding.UserInfoBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's mapper from layout id to binding class, in the style of generated code: each layout's
 * root carries the tag "layout/<name>_0", which is checked before the binding is made.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Local ids are what the switch tests. They must be distinct and above zero, because
     * SparseIntArray.get returns 0 for a missing key and getDataBinder reads 0 as not this app's
     * layout; the gaps between the numbers carry no meaning.
     */
    private static final int LAYOUT_ADDPROFILEINFO = 1;
    private static final int LAYOUT_FRAGMENTSETTINGS = 2;
    private static final int LAYOUT_ORDERDETAILSITEM = 3;
    private static final int LAYOUT_PAYMENTOPTIONS = 4;
    private static final int LAYOUT_SHOPPINGCARTFOOTERMESSAGE = 5;
    private static final int LAYOUT_SHOPPINGCARTINTEGRATIONS36 = 6;
    private static final int LAYOUT_FRAGMENTMYORDERS = 60;
    private static final int LAYOUT_FRAGMENTPULLNOTIFICATIONS = 61;
    private static final int LAYOUT_FRAGMENTSHOPPINGCART = 7;
    private static final int LAYOUT_SHOPPINGCARTFOOTER36 = 8;
    private static final int LAYOUT_SHOPPINGCARTITEM36 = 9;
    private static final int LAYOUT_CARTLOCALDELIVERY = 10;
    private static final int LAYOUT_PRODUCTDETAILS = 11;
    private static final int LAYOUT_BARCODESCAN = 12;
    private static final int LAYOUT_ACTIVITYSINGLEPAGE = 20;
    private static final int LAYOUT_FRAGMENTORDERCONFIRMATION = 21;
    private static final int LAYOUT_ONEPAGECHECKOUT = 22;
    private static final int LAYOUT_PAYMENTOPTIONSWITHPROGRESS = 23;
    private static final int LAYOUT_SUMMARY = 24;

    /**
     * Keyed by R.layout id; the 10 is only an initial capacity, and the array grows to hold all
     * nineteen entries.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(10);

    static {
        // Runs once, when the class is first loaded; a layout added here also needs a case in the
        // switch and a tag in InnerLayoutIdLookup.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.add_profile_info, LAYOUT_ADDPROFILEINFO);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_settings, LAYOUT_FRAGMENTSETTINGS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.order_details_item, LAYOUT_ORDERDETAILSITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.payment_options, LAYOUT_PAYMENTOPTIONS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.shopping_cart_footer_message, LAYOUT_SHOPPINGCARTFOOTERMESSAGE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.shopping_cart_integrations_36, LAYOUT_SHOPPINGCARTINTEGRATIONS36);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_my_orders, LAYOUT_FRAGMENTMYORDERS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_pull_notifications, LAYOUT_FRAGMENTPULLNOTIFICATIONS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_shopping_cart, LAYOUT_FRAGMENTSHOPPINGCART);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.shopping_cart_footer_36, LAYOUT_SHOPPINGCARTFOOTER36);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.shopping_cart_item_36, LAYOUT_SHOPPINGCARTITEM36);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cart_local_delivery, LAYOUT_CARTLOCALDELIVERY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.product_details, LAYOUT_PRODUCTDETAILS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.barcode_scan, LAYOUT_BARCODESCAN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_single_page, LAYOUT_ACTIVITYSINGLEPAGE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_order_confirmation, LAYOUT_FRAGMENTORDERCONFIRMATION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.one_page_checkout, LAYOUT_ONEPAGECHECKOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.payment_options_with_progress, LAYOUT_PAYMENTOPTIONSWITHPROGRESS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.summary, LAYOUT_SUMMARY);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Layouts of other modules aren't in the table and give 0, so they skip the switch and
        // return null, and MergedDataBinderMapper can then ask its other mappers.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // Checked before the tag is read, so a view from another module's layout is never required
        // to carry a tag here.
        if (localizedLayoutId > 0) {
            // The tag marks the root of a layout processed by data binding; a claimed layout whose
            // root has none is an error rather than a miss, so this throws instead of returning
            // null.
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Example: R.layout.cart_local_delivery maps to 10, the LAYOUT_CARTLOCALDELIVERY case;
            // a root tagged "layout/cart_local_delivery_0" gets a CartLocalDeliveryBindingImpl,
            // and any other tag throws IllegalArgumentException.
            switch (localizedLayoutId) {
                // Binding class names don't follow layout names here: add_profile_info builds
                // UserInfoBindingImpl, activity_single_page builds CheckoutBinding and
                // shopping_cart_footer_36 builds ShoppingCartBinding, so a change to one layout
                // must follow this switch, not the names.
                case LAYOUT_ADDPROFILEINFO:
                    if ("layout/add_profile_info_0".equals(tag)) {
                        return new UserInfoBindingImpl(component, view);
                    }
                    // Only the exact tag string is accepted; a root tagged for any other layout or
                    // resource folder fails here, with the tag it had in the message.
                    throw new IllegalArgumentException("The tag for add_profile_info is invalid. Received: " + tag);
                case LAYOUT_FRAGMENTSETTINGS:
                    if ("layout/fragment_settings_0".equals(tag)) {
                        return new ProfileNotificationBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_settings is invalid. Received: " + tag);
                case LAYOUT_ORDERDETAILSITEM:
                    if ("layout/order_details_item_0".equals(tag)) {
                        return new OrderDetailsItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for order_details_item is invalid. Received: " + tag);
                case LAYOUT_PAYMENTOPTIONS:
                    if ("layout/payment_options_0".equals(tag)) {
                        return new PaymentOptionsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for payment_options is invalid. Received: " + tag);
                case LAYOUT_SHOPPINGCARTFOOTERMESSAGE:
                    if ("layout/shopping_cart_footer_message_0".equals(tag)) {
                        return new ShoppingCartExtraMessageBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for shopping_cart_footer_message is invalid. Received: " + tag);
                case LAYOUT_SHOPPINGCARTINTEGRATIONS36:
                    if ("layout/shopping_cart_integrations_36_0".equals(tag)) {
                        return new ShoppingCartIntegrationBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for shopping_cart_integrations_36 is invalid. Received: " + tag);
                case LAYOUT_FRAGMENTMYORDERS:
                    if ("layout/fragment_my_orders_0".equals(tag)) {
                        return new FragmentMyOrdersBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_my_orders is invalid. Received: " + tag);
                case LAYOUT_FRAGMENTPULLNOTIFICATIONS:
                    if ("layout/fragment_pull_notifications_0".equals(tag)) {
                        return new PullNotificationsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_pull_notifications is invalid. Received: " + tag);
                case LAYOUT_FRAGMENTSHOPPINGCART:
                    if ("layout/fragment_shopping_cart_0".equals(tag)) {
                        return new ShoppingCartFragmentBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_shopping_cart is invalid. Received: " + tag);
                case LAYOUT_SHOPPINGCARTFOOTER36:
                    if ("layout/shopping_cart_footer_36_0".equals(tag)) {
                        return new ShoppingCartBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for shopping_cart_footer_36 is invalid. Received: " + tag);
                case LAYOUT_SHOPPINGCARTITEM36:
                    if ("layout/shopping_cart_item_36_0".equals(tag)) {
                        return new ShoppingCartItemDetailsBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for shopping_cart_item_36 is invalid. Received: " + tag);
                case LAYOUT_CARTLOCALDELIVERY:
                    if ("layout/cart_local_delivery_0".equals(tag)) {
                        return new CartLocalDeliveryBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for cart_local_delivery is invalid. Received: " + tag);
                case LAYOUT_PRODUCTDETAILS:
                    if ("layout/product_details_0".equals(tag)) {
                        return new ProductDetailsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for product_details is invalid. Received: " + tag);
                case LAYOUT_BARCODESCAN:
                    if ("layout/barcode_scan_0".equals(tag)) {
                        return new BarcodeScanBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for barcode_scan is invalid. Received: " + tag);
                case LAYOUT_ACTIVITYSINGLEPAGE:
                    if ("layout/activity_single_page_0".equals(tag)) {
                        return new CheckoutBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_single_page is invalid. Received: " + tag);
                case LAYOUT_FRAGMENTORDERCONFIRMATION:
                    if ("layout/fragment_order_confirmation_0".equals(tag)) {
                        return new FragmentOrderConfirmationBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_order_confirmation is invalid. Received: " + tag);
                case LAYOUT_ONEPAGECHECKOUT:
                    if ("layout/one_page_checkout_0".equals(tag)) {
                        return new OnePageCheckoutBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for one_page_checkout is invalid. Received: " + tag);
                case LAYOUT_PAYMENTOPTIONSWITHPROGRESS:
                    if ("layout/payment_options_with_progress_0".equals(tag)) {
                        return new PaymentOptionsWithProgressBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for payment_options_with_progress is invalid. Received: " + tag);
                case LAYOUT_SUMMARY:
                    if ("layout/summary_0".equals(tag)) {
                        return new SummaryBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for summary is invalid. Received: " + tag);
                // Every local id in the table has a case, so this is reached only by a table value
                // without one, which then falls through to null.
                default:
                    break;
            }
        }
        // Reached for any layout id not in INTERNAL_LAYOUT_ID_LOOKUP; null tells the caller this
        // mapper makes no binding for it.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Callers that pass several root views always get null from this mapper, so each layout
        // listed here is expected to have a single root view.
        return null; // no <merge> layouts
    }

    @Override
    public int getLayoutId(String tag) {
        // Runs getDataBinder's lookup in reverse, from tag to R.layout id; both a null and an
        // unknown tag give 0, the same not-found value. Example: "layout/summary_0" gives
        // R.layout.summary, while "layout/summary_1" gives 0.
        if (tag == null) {
            return 0;
        }
        Integer id = InnerLayoutIdLookup.sKeys.get(tag);
        // The Integer is unboxed only when found, so a missing tag returns 0 instead of failing on
        // a null unboxing.
        return id == null ? 0 : id;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Gives the BR field's name for an id, e.g. BR.model, 1, gives "model"; an id with no
        // entry in InnerBrLookup gives null.
        return InnerBrLookup.sKeys.get(localId);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // This mapper's only dependency is the data binding library's base adapters mapper;
        // returning it lets the merged mapper also resolve that library's layouts and BR ids.
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Holder class: its table is built on the first convertBrIdToString call, not when the mapper
     * itself loads.
     */
    private static class InnerBrLookup {
        /**
         * The capacity of 8 matches the eight BR ids put below.
         */
        static final SparseArray<String> sKeys = new SparseArray<>(8);

        static {
            // Keys come from BR, so a new BR constant needs a line here too, or its id converts to
            // null.
            sKeys.put(BR._all, "_all");
            sKeys.put(BR.model, "model");
            sKeys.put(BR.integrationsModel, "integrationsModel");
            sKeys.put(BR.selected_date, "selected_date");
            sKeys.put(BR.selected_display_date, "selected_display_date");
            sKeys.put(BR.selected_time, "selected_time");
            sKeys.put(BR.timeListArrayList, "timeListArrayList");
            sKeys.put(BR.url, "url");
        }
    }

    /**
     * Built on the first getLayoutId call; the 6 is an initial capacity, and the map grows to hold
     * nineteen tags.
     */
    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<>(6);

        static {
            // Each key must equal the tag string that getDataBinder's switch compares for the same
            // layout.
            sKeys.put("layout/add_profile_info_0", R.layout.add_profile_info);
            sKeys.put("layout/fragment_settings_0", R.layout.fragment_settings);
            sKeys.put("layout/order_details_item_0", R.layout.order_details_item);
            sKeys.put("layout/payment_options_0", R.layout.payment_options);
            sKeys.put("layout/shopping_cart_footer_message_0", R.layout.shopping_cart_footer_message);
            sKeys.put("layout/shopping_cart_integrations_36_0", R.layout.shopping_cart_integrations_36);
            sKeys.put("layout/fragment_my_orders_0", R.layout.fragment_my_orders);
            sKeys.put("layout/fragment_pull_notifications_0", R.layout.fragment_pull_notifications);
            sKeys.put("layout/fragment_shopping_cart_0", R.layout.fragment_shopping_cart);
            sKeys.put("layout/shopping_cart_footer_36_0", R.layout.shopping_cart_footer_36);
            sKeys.put("layout/shopping_cart_item_36_0", R.layout.shopping_cart_item_36);
            sKeys.put("layout/cart_local_delivery_0", R.layout.cart_local_delivery);
            sKeys.put("layout/product_details_0", R.layout.product_details);
            sKeys.put("layout/barcode_scan_0", R.layout.barcode_scan);
            sKeys.put("layout/activity_single_page_0", R.layout.activity_single_page);
            sKeys.put("layout/fragment_order_confirmation_0", R.layout.fragment_order_confirmation);
            sKeys.put("layout/one_page_checkout_0", R.layout.one_page_checkout);
            sKeys.put("layout/payment_options_with_progress_0", R.layout.payment_options_with_progress);
            sKeys.put("layout/summary_0", R.layout.summary);
        }
    }
}
