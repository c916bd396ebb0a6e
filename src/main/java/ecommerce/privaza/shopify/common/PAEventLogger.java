/*
 * Builds analytics events for shopping actions such as search, product sharing, category and
 * banner views, checkout steps, payment results, screen views and profile notification settings,
 * and hands them to AnalyticsTracker. Most methods read keys and fixed values from string
 * resources, fill a property map plus a JSONObject holding action and page, and pass both to
 * trackEvent; several also log a Facebook app event, but only when FacebookSdk.isInitialized()
 * returns true. One lazily created instance with no fields of its own is shared. The payment
 * methods read cart and checkout state from the ShoppingCartStore and SDKUtility singletons. Most
 * methods catch every exception, so a missing field ends the event with nothing sent; the banner
 * and screen methods start an ErrorReportTask instead, and the update-click method prints the
 * stack trace.
 */
package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.FacebookSdk;

import ecommerce.privaza.shopify.R;
import ecommerce.privaza.shopify.buy3.model.CartModel;
import ecommerce.privaza.shopify.buy3.model.Checkout;
import ecommerce.privaza.shopify.buy3.model.Customer;
import ecommerce.privaza.shopify.remote.LimespotLogTask;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import privaza.android.baselib.cart.AnalyticsTracker;
import privaza.android.baselib.cart.ApiCredentials;
import privaza.android.baselib.cart.AppConfig;
import privaza.android.baselib.cart.AppLog;
import privaza.android.baselib.cart.ErrorReportTask;
import privaza.android.baselib.cart.ShoppingCartStore;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

public class PAEventLogger {

    /**
     * The shared instance. It is created by the first getInstance call and never reset.
     */
    private static PAEventLogger paEventLogger;


    /**
     * Returns the shared instance, creating it on the first call. The context argument is not
     * kept, so any context can be passed.
     */
    public static PAEventLogger getInstance(Context context) {

        if (paEventLogger == null) paEventLogger = new PAEventLogger();
        return paEventLogger;
    }

    /**
     * Sends one search event with the search term and a fixed count of "1". A Facebook search
     * event is also sent when FacebookSdk.isInitialized() returns true.
     */
    public void sendSearchAnalytics(Context activityContext, String string_search) {

        try {
            HashMap<String, Object> props = new HashMap<String, Object>();
            AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(activityContext.getApplicationContext());
            props.put(activityContext.getString(R.string.search_term_key), string_search);
            // Action and page go into this separate JSONObject. The map carries the term, count,
            // platform and source, and trackEvent receives the two as separate arguments.
            JSONObject event_action_props = new JSONObject();
            event_action_props.put(activityContext.getString(R.string.action_key), activityContext.getString(R.string.action_search));
            event_action_props.put(activityContext.getString(R.string.page_key), activityContext.getString(R.string.page_search));
            props.put(activityContext.getString(R.string.count_key), String.valueOf(1));
            props.put(activityContext.getString(R.string.platform_key), activityContext.getString(R.string.platform_value));
            props.put(activityContext.getString(R.string.source_key), activityContext.getString(R.string.source_value));

            analyticsTracker.trackEvent(props, event_action_props);

            if (FacebookSdk.isInitialized()) {
                Bundle fbparams = new Bundle();
                fbparams.putString("fb_search_string", string_search);
                // The -1.0 value is passed to logFacebookEvent for this event, which has no
                // amount; sendCategoryAnalytics passes the same value.
                analyticsTracker.logFacebookEvent("fb_mobile_search", -1.0, fbparams);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Records a product share with the caller's pageSource as the action. When the limespotEnabled
     * feature flag is set, it also sends an activity log through LimespotLogTask.
     */
    public void logProductShareAnalytics(Context activityContext, ProductModel product, String pageSource) {

        try {

            // Only the first variant's price is logged. An empty or null variant list throws here,
            // and the catch then drops both the tracker event and the log task.
            Variant variant = product.getVariantList().get(0);
            AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(activityContext.getApplicationContext());
            JSONObject event_action_properties = new JSONObject();
            event_action_properties.put(activityContext.getString(R.string.action_key), pageSource);
            event_action_properties.put(activityContext.getString(R.string.page_key), activityContext.getString(R.string.page_product_share));


            HashMap<String, Object> property = new HashMap<String, Object>();
            property.put(activityContext.getString(R.string.product_id_key), product.getProduct_id());
            property.put(activityContext.getString(R.string.product_title_key), product.getTitle());
            property.put(activityContext.getString(R.string.price_key), String.valueOf(variant.getPrice()));
            // The product URL is the two resource strings joined, followed by the product id.
            String prod_url = activityContext.getString(R.string.url_prefix) + activityContext.getString(R.string.url_path) + product.getProduct_id();
            property.put(activityContext.getString(R.string.product_url_key), prod_url);

            // Falls back to an empty string when there is no image info or its src is empty, so
            // the image key is always present in the map.
            String p_image = (product.getImageInfo() != null && !TextUtils.isEmpty(product.getImageInfo().getSrc())) ? product.getImageInfo().getSrc() : "";
            property.put(activityContext.getString(R.string.image_url_key), p_image);

            analyticsTracker.trackEvent(property, event_action_properties);

            // The log task runs only after trackEvent has returned without throwing, so a failure
            // in the tracker call also skips it.
            if (AppConfig.FeatureFlags.limespotEnabled) {
                Bundle params = new Bundle();
                params.putString("TAG", "LIMESPOT");
                params.putString(activityContext.getString(R.string.log_type_key), "ACTIVTY_LOG");
                params.putString("ID", product.getProduct_id());
                params.putString("SOURCE PAGE", pageSource);
                params.putString("ACTIVTY_LOG", "ItemShare");
                // The observable is subscribed on the io scheduler and observed on the main
                // thread. Every callback is empty, so the returned Bundle and any error have no
                // effect here.
                new LimespotLogTask(activityContext, params).getObservable()
                        .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                        .subscribe(new Observer<Bundle>() {
                            @Override
                            public void onComplete() {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onNext(Bundle data) {
                            }

                            @Override
                            public void onSubscribe(Disposable disposable) {
                            }
                        });
            }

        } catch (Exception e) {
        }
    }

    /**
     * Sends a category view. When parentCategory is non-null, the page is the collection page and
     * the parent's first subcategory is added; otherwise the page is the category page and only
     * the category's own id and name are sent.
     */
    public void sendCategoryAnalytics(Context activityContext, CategoryModel category, CategoryModel parentCategory) {


        try {
            AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(activityContext.getApplicationContext());
            HashMap<String, Object> categoryProperties = new HashMap<>();
            Bundle fbBundle = new Bundle();
            categoryProperties.put(activityContext.getString(R.string.category_id_key), category.getCategory_id());
            categoryProperties.put(activityContext.getString(R.string.category_name_key), category.getCategory_name());


            if (parentCategory != null) {
                // Takes the first entry of the parent's subcategories rather than the category
                // argument. An empty subcategory list throws, and the whole event is skipped.
                CategoryModel subCategory = parentCategory.getSubCategories().get(0);
                categoryProperties.put(activityContext.getString(R.string.sub_category_id_key), subCategory.getCategory_id());
                categoryProperties.put(activityContext.getString(R.string.sub_category_name_key), subCategory.getCategory_name());
                fbBundle.putString("sub_category_id", subCategory.getCategory_id());
                fbBundle.putString("sub_category_name", subCategory.getCategory_name());
            }

            JSONObject properties = new JSONObject();
            properties.put(activityContext.getString(R.string.action_key), activityContext.getString(R.string.action_category_view));
            if (parentCategory != null)
                properties.put(activityContext.getString(R.string.page_key), activityContext.getString(R.string.page_collection));
            else
                properties.put(activityContext.getString(R.string.page_key), activityContext.getString(R.string.page_category));
            analyticsTracker.trackEvent(categoryProperties, properties);


            if (FacebookSdk.isInitialized()) {

                // The Facebook content view uses the collection type resource, with the category
                // id and name. Handle is added only when it is non-empty.
                Bundle contentBundle = new Bundle();
                contentBundle.putString("fb_content_type", activityContext.getString(R.string.type_collection));
                contentBundle.putString("fb_content_id", category.getCategory_id());
                contentBundle.putString("Title", category.getCategory_name());
                if (!TextUtils.isEmpty(category.getHandle()))
                    contentBundle.putString("Handle", category.getHandle());
                analyticsTracker.logFacebookEvent("fb_mobile_content_view", -1.0, contentBundle);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Maps the banner's type to a display link type, then sends one of two shapes. Grid and card
     * banners go out as named events built from an insertion-ordered map. Every other bannerType
     * goes out as an action/page event whose page depends on the placement.
     */
    public void sendBannerPromoAnalytics(Context activityContext, String bannerType, BannerModel bannerModel, int bannerPosition) {

        try {
            AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(activityContext.getApplicationContext());
            JSONObject event_action_properties = new JSONObject();
            event_action_properties.put(activityContext.getString(R.string.action_key), activityContext.getString(R.string.action_banner));


            // Stays empty when the banner type matches none of the known types. The raw type name
            // is still sent under its own key.
            String bannerLinkType = "";

            // All type comparisons ignore case. Collection and page types each accept two resource
            // spellings, product accepts one, and "feature_link" is matched literally. A null type
            // throws and is reported from the catch below.
            if (bannerModel.getType_of_banner().equalsIgnoreCase(activityContext.getString(R.string.type_collection)) || bannerModel.getType_of_banner().equalsIgnoreCase(activityContext.getString(R.string.type_collection_alt)))
                bannerLinkType = "Collection";
            else if (bannerModel.getType_of_banner().equalsIgnoreCase(activityContext.getString(R.string.type_page)) || bannerModel.getType_of_banner().equalsIgnoreCase(activityContext.getString(R.string.type_page_alt)))
                bannerLinkType = "Page";
            else if (bannerModel.getType_of_banner().equalsIgnoreCase(activityContext.getString(R.string.type_product)))
                bannerLinkType = "Product";
            else if (bannerModel.getType_of_banner().equalsIgnoreCase("feature_link"))
                bannerLinkType = "feature link";

            if (bannerType.equals(activityContext.getString(R.string.banner_grid)) || bannerType.equals(activityContext.getString(R.string.banner_card))) {

                LinkedHashMap<String, Object> bannerProperties = new LinkedHashMap<String, Object>();
                bannerProperties.put("ID", bannerModel.getBanner_id());
                bannerProperties.put("LinkType Name", bannerModel.getType_of_banner());
                bannerProperties.put("LinkType", bannerLinkType);
                bannerProperties.put("Name", bannerModel.getBanner_name());
                // Position is sent one-based, so a banner at index 0 is logged as "1".
                bannerProperties.put("Position", String.valueOf(bannerPosition + 1));
                bannerProperties.put("Type", bannerType);

                String eventName = "";

                // Only banner_card is tested here, so a grid banner reaches the first branch and
                // is sent as "Grid Banner Clicked".
                if (!bannerType.equals(activityContext.getString(R.string.banner_card))) {
                    analyticsTracker.trackEvent("Grid Banner Clicked", bannerProperties);
                    eventName = activityContext.getString(R.string.event_grid_banner);
                } else {
                    analyticsTracker.trackEvent("Card Banner Clicked", bannerProperties);
                    eventName = activityContext.getString(R.string.event_card_banner);
                }



            } else {


                String str_page_prop = "";
                // The top and middle placements each have their own page value. Any other
                // bannerType gets placement_other as its page.
                if (bannerType.equals(activityContext.getString(R.string.placement_top))) {
                    str_page_prop = activityContext.getString(R.string.placement_top_value);
                    str_page_prop = activityContext.getString(R.string.placement_top_value);
                } else if (bannerType.equals(activityContext.getString(R.string.placement_middle))) {
                    str_page_prop = activityContext.getString(R.string.placement_middle_value);
                    str_page_prop = activityContext.getString(R.string.placement_middle_value);
                } else {
                    str_page_prop = activityContext.getString(R.string.placement_other);
                    str_page_prop = activityContext.getString(R.string.placement_other);
                }

                event_action_properties.put(activityContext.getString(R.string.page_key), str_page_prop);

                HashMap<String, Object> banner_props = new HashMap<String, Object>();
                banner_props.put(activityContext.getString(R.string.banner_placement_key), bannerType);
                banner_props.put(activityContext.getString(R.string.link_type_key), bannerLinkType);
                banner_props.put(activityContext.getString(R.string.link_type_name_key), bannerModel.getType_of_banner());
                banner_props.put(activityContext.getString(R.string.banner_id_key), bannerModel.getBanner_id());
                banner_props.put(activityContext.getString(R.string.banner_name_key), bannerModel.getBanner_name());
                // Uses the same one-based position as the grid and card branch.
                banner_props.put(activityContext.getString(R.string.position_key), String.valueOf(bannerPosition + 1));
                banner_props.put(activityContext.getString(R.string.platform_key), activityContext.getString(R.string.platform_value));

                banner_props.put(activityContext.getString(R.string.source_key), activityContext.getString(R.string.source_value));
                banner_props.put(activityContext.getString(R.string.count_key), String.valueOf(1));
                analyticsTracker.trackEvent(banner_props, event_action_properties);

            }


        } catch (Exception e) {
            // Unlike most methods here, a failure is reported through ErrorReportTask with the
            // ApiCredentials id and key and this class's simple name as the source.
            new ErrorReportTask(activityContext, e, ApiCredentials.id, ApiCredentials.key, getClass()
                    .getSimpleName()).execute();
        }

    }

    /**
     * Records the chosen delivery address together with the order amount, which is sent as a
     * string.
     */
    public void sendSelectAddressAnalytics(Context ctx, AddressModel addressModel, float amount) {

        //{"Amount":"120","Name","Address","City","State","Zip","Country","Phone"}

        try {
            // Passes ctx directly to getInstance, whereas the search, share, category and banner
            // methods pass the application context.
            AnalyticsTracker tracker = AnalyticsTracker.getInstance(ctx);
            HashMap<String, Object> props = new HashMap<>();
            // Name parts and address lines are joined with a single space. Java string
            // concatenation turns a null part into the text "null".
            props.put(ctx.getString(R.string.name_key), addressModel.getFirst_name() + " " + addressModel.getLast_name());
            props.put(ctx.getString(R.string.company_key), addressModel.getCompany());
            props.put(ctx.getString(R.string.address_key), addressModel.getAddress1() + " " + addressModel.getAddress2());
            props.put(ctx.getString(R.string.city_key), addressModel.getCity());
            props.put(ctx.getString(R.string.state_key), addressModel.getState());
            props.put(ctx.getString(R.string.country_key), addressModel.getCountry());
            props.put(ctx.getString(R.string.zip_key), addressModel.getPincode());
            props.put(ctx.getString(R.string.phone_key), addressModel.getMobile());
            props.put(ctx.getString(R.string.amount_key), String.valueOf(amount));
            props.put(ctx.getString(R.string.platform_key), ctx.getString(R.string.platform_value));
            props.put(ctx.getString(R.string.source_key), ctx.getString(R.string.source_value));

            JSONObject data = new JSONObject();
            data.put(ctx.getString(R.string.action_key), ctx.getString(R.string.action_address));
            data.put(ctx.getString(R.string.page_key), ctx.getString(R.string.page_address));
            tracker.trackEvent(props, data);

        } catch (Exception e) {
        }

    }

    /**
     * Records the selected shipping rate's title and price along with the order amount. All values
     * are sent as strings under the shipping action and page.
     */
    public void sendSelectedShippingAnalytics(Context ctx, Checkout.ShippingRate shippingRate, float amount) {
        try {
            AnalyticsTracker tracker = AnalyticsTracker.getInstance(ctx);
            HashMap<String, Object> props = new HashMap<>();
            props.put(ctx.getString(R.string.shipping_title_key), shippingRate.title);
            props.put(ctx.getString(R.string.shipping_price_key), String.valueOf(shippingRate.price));
            props.put(ctx.getString(R.string.amount_key), String.valueOf(amount));
            props.put(ctx.getString(R.string.platform_key), ctx.getString(R.string.platform_value));
            props.put(ctx.getString(R.string.source_key), ctx.getString(R.string.source_value));
            JSONObject data = new JSONObject();
            data.put(ctx.getString(R.string.action_key), ctx.getString(R.string.action_shipping));
            data.put(ctx.getString(R.string.page_key), ctx.getString(R.string.page_shipping));
            tracker.trackEvent(props, data);
        } catch (Exception e) {
        }
    }

    /**
     * Records the chosen payment option's name with the order amount. A null paymentOptionsModel
     * throws, and nothing is sent.
     */
    public void sendPaymentModeAnalytics(Context ctx,PaymentOptionsModel paymentOptionsModel, float amount) {
        try {
            AnalyticsTracker tracker = AnalyticsTracker.getInstance(ctx);
            HashMap<String, Object> props = new HashMap<>();
            props.put(ctx.getString(R.string.payment_mode_key), paymentOptionsModel.getName());
            props.put(ctx.getString(R.string.amount_key), String.valueOf(amount));
            props.put(ctx.getString(R.string.source_key), ctx.getString(R.string.source_value));
            props.put(ctx.getString(R.string.platform_key), ctx.getString(R.string.platform_value));
            JSONObject data = new JSONObject();
            data.put(ctx.getString(R.string.action_key), ctx.getString(R.string.action_payment));
            data.put(ctx.getString(R.string.page_key), ctx.getString(R.string.page_payment));
            tracker.trackEvent(props, data);
        } catch (Exception e) {
        }
    }

    /**
     * Sends the payment failure event. A null payment option is logged as an empty payment mode,
     * so the tracker event is still sent.
     */
    public void sendPaymentFailAnalytics(Context ctx,String orderAmount,PaymentOptionsModel paymentOptionsModel) {
        try {
            String paymentModel = "";
            AnalyticsTracker tracker = AnalyticsTracker.getInstance(ctx);
            HashMap<String, Object> props = new HashMap<>();
            props.put(ctx.getString(R.string.payment_mode_key), paymentOptionsModel != null ? paymentOptionsModel.getName() : paymentModel);
            props.put(ctx.getString(R.string.amount_key), orderAmount);
            props.put(ctx.getString(R.string.platform_key), ctx.getString(R.string.platform_value));
            props.put(ctx.getString(R.string.source_key), ctx.getString(R.string.source_value));
            JSONObject data = new JSONObject();
            data.put(ctx.getString(R.string.action_key), ctx.getString(R.string.action_payment_fail));
            data.put(ctx.getString(R.string.page_key), ctx.getString(R.string.page_payment_fail));
            tracker.trackEvent(props, data);
            if (FacebookSdk.isInitialized()) {

                Bundle params = new Bundle();
                // The items come from the store's single-item slot when it is set; otherwise the
                // whole cart list is used.
                ShoppingCartStore shoppingCartStore = ShoppingCartStore.getInstance(ctx);
                ShoppingCartItem single_item = shoppingCartStore.getCartItem();
                ArrayList<ShoppingCartItem> orderdItems = new ArrayList<ShoppingCartItem>();

                if (single_item == null) {
                    orderdItems = shoppingCartStore.getCartItems();
                } else {
                    orderdItems.add(single_item);
                }
                // Quantity sums each item's quantity, while fb_num_items counts cart lines. For
                // example, two lines with quantities 3 and 1 give Quantity 4 and fb_num_items 2.
                int qty = 0;
                for (int i = 0; i < orderdItems.size(); i++) {
                    qty = qty + orderdItems.get(i).getQuantity();
                }
                params.putString("Quantity", String.valueOf(qty));
                // Payment Mode is added only when an option was given, so the bundle has no such
                // key for a null option.
                if(paymentOptionsModel!=null)
                params.putString("Payment Mode", paymentOptionsModel.getName());
                params.putString("fb_num_items", String.valueOf(orderdItems.size()));
                // orderAmount must parse as a float. If it does not, parseFloat throws and the
                // Facebook event is skipped, although the tracker event has already been sent.
                tracker.logFacebookEvent("Purchase Failed", Float.parseFloat(orderAmount), params);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the purchase event from the order JSON, the current checkout and the order details,
     * and sends it together with itemsMap. When the Facebook SDK is initialized, it then logs a
     * Facebook purchase using the amount from the order JSON.
     */
    public void sendPaymentSuccessAnalytics(Context ctx, JSONObject orderJson, PaymentOptionsModel paymentOptionsModel, String mPaymentMode,LinkedHashMap<Integer, Bundle> itemsMap) {

        try {
            AppLog.log("##success_analytics", orderJson.toString());
            SDKUtility shopify_sdk = SDKUtility.getInstance(ctx);
            Checkout checkout = shopify_sdk.getCheckoutNew();
            String gift_card_total = null;
            // Sum of the amounts of all gift cards applied to the checkout
            if (checkout.giftCards != null && checkout.giftCards.size() > 0) {
                List<Checkout.GiftCard2> gitCards = checkout.giftCards;
                // BigDecimal addition keeps the amounts exact. For example, cards of 10.00 and
                // 5.50 give "15.50". When there is no gift card, gift_card_total stays null and
                // its key is left out of the event.
                BigDecimal totalAmount = new BigDecimal(0);
                for (int i = 0; i < gitCards.size(); i++) {
                    totalAmount = totalAmount.add(checkout.giftCards.get(i).amount);
                    AppLog.log("##_loop_" + i, totalAmount.toString());
                }
                gift_card_total = totalAmount.toString();
                AppLog.log("##_giftcard_total", gift_card_total);
            }
            shopify_sdk.getLocalDiscount();
            // The order details bundle must hold a parcelable list under the order-details key.
            // Each line whose name matches the discount resource, ignoring case, sets disc, so the
            // last match wins.
            Bundle productOrderDetails = shopify_sdk.getOrderDetailsFromCheckOut();
            ArrayList<OrderDetailsItemModel> orderDetailsItemModels = productOrderDetails.getParcelableArrayList(ctx.getString(R.string.order_details_items_key));
            float disc = -1;
            for (OrderDetailsItemModel orderDetailsItemModel : orderDetailsItemModels) {
                if (orderDetailsItemModel.getName().equalsIgnoreCase(ctx.getString(R.string.discount_name)))
                    disc = orderDetailsItemModel.getAmount();
            }

            AnalyticsTracker tracker = AnalyticsTracker.getInstance(ctx);
            HashMap<String, Object> data = new HashMap<>();
            // The order id is required: getString throws when the key is missing, and the whole
            // purchase event is dropped.
            String order_id = orderJson.getString(ctx.getString(R.string.order_id_json_key));
            data.put(ctx.getString(R.string.order_id_key), order_id);
            if (paymentOptionsModel != null)
                data.put(ctx.getString(R.string.payment_mode_key), paymentOptionsModel.getName());
            if (orderJson.has(ctx.getString(R.string.checkout_id_key)))
                data.put(ctx.getString(R.string.checkout_id_key), orderJson.getString(ctx.getString(R.string.checkout_id_key)));
            // The customer id is taken from the order JSON when present. Otherwise it falls back
            // to checkout.id, but only when the cart exists and has line items; if neither holds,
            // the key is omitted.
            if (orderJson.has(ctx.getString(R.string.customer_id_key)))
                data.put(ctx.getString(R.string.customer_id_key), orderJson.getString(ctx.getString(R.string.customer_id_key)));
            else if (checkout != null && shopify_sdk.getCart() != null && !shopify_sdk.getCart().lineItems.isEmpty()) {
                data.put(ctx.getString(R.string.customer_id_key), checkout.id);
            }
            if (gift_card_total != null)
                data.put(ctx.getString(R.string.gift_card_total_key), gift_card_total);
            // The amount is copied only when present. The Facebook purchase below reads the same
            // key without a check, so a missing amount skips that purchase.
            if (orderJson.has(ctx.getString(R.string.amount_key)))
                data.put(ctx.getString(R.string.amount_key), orderJson.getString(ctx.getString(R.string.amount_key)));
            data.put(ctx.getString(R.string.platform_key), ctx.getString(R.string.platform_value));
            data.put(ctx.getString(R.string.source_key), ctx.getString(R.string.source_value));
            JSONObject propsDetails = new JSONObject();
            propsDetails.put(ctx.getString(R.string.action_key), ctx.getString(R.string.action_purchase));
            // The page slot carries the caller's mPaymentMode string rather than a page resource.
            propsDetails.put(ctx.getString(R.string.page_key), mPaymentMode);
            // This three-argument trackEvent also receives itemsMap, so per-item bundles travel
            // with the purchase event.
            tracker.trackEvent(data, propsDetails, itemsMap);
            if (FacebookSdk.isInitialized()) {

                com.facebook.appevents.AppEventsLogger logger = tracker.getFacebookLogger();
                Bundle params = new Bundle();
                ShoppingCartStore shoppingCartStore = ShoppingCartStore
                        .getInstance(ctx);
                ShoppingCartItem single_item = shoppingCartStore
                        .getCartItem();
                ArrayList<ShoppingCartItem> orderdItems = new ArrayList<>();

                if (single_item == null) {
                    orderdItems = shoppingCartStore.getCartItems();
                } else {
                    orderdItems.add(single_item);
                }
                int qty = 0;
                for (int i = 0; i < orderdItems.size(); i++) {
                    qty = qty + orderdItems.get(i).getQuantity();
                }
                // Quantity and fb_num_items are counted the same way as in
                // sendPaymentFailAnalytics, from the single item or else the whole cart list.
                params.putString("Quantity", String.valueOf(qty));

                if (paymentOptionsModel != null)
                    params.putString("Payment Mode",
                            paymentOptionsModel.getName());
                params.putString("fb_num_items",
                        String.valueOf(orderdItems.size()));
                params.putString("fb_currency",
                        AppConfig.settings.getCurrency());
                // The purchase value is parsed from the amount string as a BigDecimal, and the
                // currency comes from app settings. Currency.getInstance throws on a code it does
                // not recognize, which drops the Facebook purchase after the tracker event was
                // already sent.
                logger.logPurchase(new BigDecimal(orderJson.getString(ctx.getString(R.string.amount_key))), Currency.getInstance(AppConfig.settings.getCurrency()), params);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends a screen view, with screenName as the action and a fixed screen page, through
     * trackScreen rather than trackEvent. A failure is reported through ErrorReportTask with the
     * app id from settings.
     */
    public void trackScreen(Context context, String screenName) {
        try {
            AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(context.getApplicationContext());
            JSONObject event_action_properties = new JSONObject();
            event_action_properties.put(context.getString(R.string.action_key), screenName);
            event_action_properties.put(context.getString(R.string.page_key), context.getString(R.string.page_screen));
            HashMap<String, Object> screen_props = new HashMap<String, Object>();
            screen_props.put(context.getString(R.string.platform_key), context.getString(R.string.platform_value));
            analyticsTracker.trackScreen(screen_props, event_action_properties);

        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.settings.getApp_id(),
                    "", getClass().getSimpleName()).execute();
        }

    }

    /**
     * Pushes the signed-in customer's profile to CleverTap. The push-message flag follows
     * isNotificationOn, while the email and SMS flags are always set to true.
     */
    public void setUsersNotification(Context ctx, boolean isNotificationOn) {

        try {
            CleverTapAPI clevertapDefaultInstance = ShoppingCartStore.getCleverTapInstance(ctx);
            SDKUtility shopify_sdk = SDKUtility.getInstance(ctx);
            // A null customer throws when its name is read, so nothing is pushed.
            Customer customer = shopify_sdk.getCustomer();
            HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
            profileUpdate.put("Name", customer.firstName + " " + customer.lastName);
            profileUpdate.put("Email", customer.email);
            profileUpdate.put("Identity", customer.identity);
            profileUpdate.put("MSG-email", true);
            profileUpdate.put("MSG-push", isNotificationOn);
            profileUpdate.put("MSG-sms", true);
            clevertapDefaultInstance.pushProfile(profileUpdate);
            Iterator<?> it = profileUpdate.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                pair.getKey().toString();
                pair.getValue().toString();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Sends a named "Repeat Order" event whose only property is the order id.
     */
    public void sendReOrderAnalytics(Context context, String order_id) {
        try {
            AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(context);
            LinkedHashMap<String, Object> reOrderProps = new LinkedHashMap<String, Object>();
            reOrderProps.put("Order ID", order_id);
            analyticsTracker.trackEvent("Repeat Order", reOrderProps);
        } catch (Exception e) {
        }

    }

    /**
     * Sends one click three ways. First as a named event, link_type plus " Clicked"; then through
     * logEvent under a snake-case name; then through trackEvent again with the snake-case name and
     * differently keyed values. For example, link_type "Gift Card" gives "Gift Card Clicked" and
     * "gift_card_clicked".
     */
    public void sendFeatureLinkedEvent(Context context, String id, String link_type, String source) {
        try {
            AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(context);

            LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
            properties.put("ID", id);
            properties.put("LinkType", "feature_link");
            properties.put("Name", link_type);
            properties.put("Source", source);
            String eventName = link_type + " Clicked";
            analyticsTracker.trackEvent(eventName, properties);

            Bundle properties_fb = new Bundle();
            properties_fb.putString("item_id", id);
            properties_fb.putString("link_type", "feature_link");
            properties_fb.putString("item_name", link_type);
            properties_fb.putString("source", source);
            // toLowerCase uses the default locale, and only spaces are replaced, so other
            // characters stay in the event name unchanged. A null link_type throws at the
            // concatenation above only as the text "null"; here it throws and stops the remaining
            // two events.
            String eventNameFeatureClicked = link_type.toLowerCase().replace(" ", "_") + "_clicked";
            analyticsTracker.logEvent(eventNameFeatureClicked, properties_fb);

            // Carries the same id, link type and source as the first map, but under different keys
            // and with the name lowercased and snake-cased.
            Map<String, Object> eventValues_af = new HashMap<String, Object>();
            eventValues_af.put("af_content_id", id);
            eventValues_af.put("link_type", "feature_link");
            eventValues_af.put("name", link_type.toLowerCase().replace(" ", "_"));
            eventValues_af.put("source", source);
            analyticsTracker.trackEvent(link_type.toLowerCase().replace(" ", "_") + "_clicked", eventValues_af);

        } catch (Exception e) {
        }

    }

    /**
     * Records an in-app update click with the screen name and version code. The version code is
     * put into the map as a long rather than a string, unlike the counts and positions in the
     * other methods.
     */
    public void sendInAppUpdateClickedEvent(Context context, String screenName, long versionCode) {

        try {
            AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(context);
            LinkedHashMap<String, Object> featureLinkProperties = new LinkedHashMap<String, Object>();
            featureLinkProperties.put("screen-name", screenName);
            featureLinkProperties.put("live-version", versionCode);

            String eventName = "app-update-click-event";

            analyticsTracker.trackEvent(eventName, featureLinkProperties);
        } catch (Exception e) {
            // A failure here is only printed and is not reported through ErrorReportTask.
            e.printStackTrace();
        }
    }
}
