/*
 * Gives the product screens three kinds of help: fetching products again from the shop, evaluating
 * rules and promotions stored as JSON, and binding a product card's extra views. Network work runs
 * as Rx chains on the io scheduler and delivers its result on the main thread to a TaskCallback,
 * as success with a list or model or as failure. Conditions arrive as arrays of field, operator
 * and value objects. Promotions come from SharedPreferences stored under the package name. The
 * card binders receive their views from the caller, sometimes packed into ConfigModel slots, and
 * only set text, images and visibility on them.
 */
package beltanex.android.app.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shopify.buy3.Storefront;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

import ecommerce.privaza.shopify.buy3.product.fetch.ProductByIdsFetcher;
import ecommerce.privaza.shopify.buy3.product.fetch.ProductListEnricher;
import ecommerce.privaza.shopify.common.SDKUtility;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.ImageRequestFactory;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.cart.AnalyticsTracker;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.MetaFieldModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

/**
 * The product-list part of the app helper (AppDetailsHelper): product details and metafields
 * fetched again from the shop, the stickers' and promotions' rules, and what a product card shows
 * besides its title and image.
 */
public class ProductHelper {

    /** The app's keys the maker's filter API is called with (the same as the app's details). */
    public JSONObject getAppOptions(Context context) {
        // The cast makes this work only on an instance that is an AppDetailsHelper; on a plain
        // ProductHelper it throws ClassCastException.
        return ((AppDetailsHelper) this).getAppDetails(context);
    }

    /**
     * Fetches the products again by id with the metafields the screen asked for (all of them when
     * fetchAll) and merges them into the given models; the callback gets the list.
     */
    public void processProducts(Context context, ArrayList<ProductModel> products, CompositeDisposable disposables, boolean filterFlag,
                                boolean fetchAll, ArrayList<Storefront.HasMetafieldsIdentifier> identifiers, TaskCallback callback) {
        // A null or empty list returns without calling the callback, so a caller waiting on it
        // gets neither success nor failure.
        if (products == null || products.isEmpty()) {
            return;
        }
        // getInstance is called only before the static graphClient() is read; its return value is
        // dropped.
        SDKUtility.getInstance(context);
        // An empty source is passed here. The subscription joins the caller's disposables, so
        // clearing them drops a result that arrives later.
        disposables.add(new ProductListEnricher(SDKUtility.graphClient(), context.getApplicationContext(), "", filterFlag, fetchAll, identifiers)
                .fetchProducts(products)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onTaskCompleted, callback::onTaskFailed));
    }

    /**
     * Products a search integration found carry the search engine's prices: their variants are
     * fetched again from the shop, in the selected currency, and merged into the models.
     */
    public void processInitialProducts(Activity activity, ArrayList<ProductModel> products, String source, CompositeDisposable disposables,
                                       boolean byIdOnly, boolean filterFlag, TaskCallback callback) {
        // The same empty-list rule as processProducts applies: no callback fires.
        if (products == null || products.isEmpty()) {
            return;
        }
        SDKUtility.getInstance(activity);
        // Unlike processProducts, this passes the source through and gives no metafield
        // identifiers.
        disposables.add(new ProductListEnricher(SDKUtility.graphClient(), activity.getApplicationContext(), source, byIdOnly, filterFlag)
                .fetchProducts(products)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onTaskCompleted, callback::onTaskFailed));
    }

    /**
     * The product with all its options and variants (a list card holds only part of them); the
     * callback gets the fetched ProductModel, or fails when the shop has no such product.
     */
    public void fetchDetails(Context context, ProductModel product, ConfigModel configModel, String source, TaskCallback callback) {
        SDKUtility.getInstance(context);
        // A null configModel is replaced with an empty ConfigModel before the fetch.
        new ProductByIdsFetcher(SDKUtility.graphClient(), context.getApplicationContext(), source, false)
                .fetchByIds(product.getProduct_id(), configModel == null ? new ConfigModel() : configModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // Only the first fetched product is passed on. A null or empty list fails with
                    // a null error, the same callback a network error reaches.
                    if (list != null && !list.isEmpty()) {
                        callback.onTaskCompleted(list.get(0));
                    } else {
                        callback.onTaskFailed(null);
                    }
                }, callback::onTaskFailed);
    }

    // ---- rules: {"field": ..., "operator": ..., "value": ...}, all of which must hold ----

    /**
     * Whether every condition holds for the variant (object1) and product (object2) of the model.
     * A condition names a field (title, vendor, product_type, tags, price, compare_at_price,
     * discount, available, quantity), an operator (equals, not_equals, contains, not_contains,
     * greater_than, less_than) and a value.
     */
    public boolean matchesConditions(JSONArray conditions, ConfigModel model) {
        // object1 must hold a Variant, which may be null, and object2 a ProductModel. Other types
        // throw ClassCastException.
        Variant variant = (Variant) model.object1;
        ProductModel product = (ProductModel) model.object2;
        // An empty array gives true. The first failing or non-object entry ends the loop with
        // false, so [{"field":"vendor","value":"blue"}, 5] is false because 5 is not an object.
        for (int i = 0; i < conditions.length(); i++) {
            JSONObject condition = conditions.optJSONObject(i);
            if (condition == null || !matches(condition, variant, product)) {
                return false;
            }
        }
        return true;
    }

    /** The cart's name for matchesConditions. */
    public boolean evaluateConditions(JSONArray conditions, ConfigModel model) {
        return matchesConditions(conditions, model);
    }

    private boolean matches(JSONObject condition, Variant variant, ProductModel product) {
        String field = condition.optString("field");
        // A missing operator means equals, and both switches below also treat any unknown operator
        // as equals.
        String operator = condition.optString("operator", "equals");
        String expected = condition.optString("value");
        Object actual;
        switch (field) {
            case "title": actual = product.getTitle(); break;
            case "vendor": actual = product.getVendor(); break;
            case "product_type": actual = product.getProduct_type(); break;
            case "tags": actual = product.getTags(); break;
            case "price": actual = variant == null ? null : variant.getPrice(); break;
            case "compare_at_price": actual = variant == null ? null : variant.getOriginal_price(); break;
            case "discount": actual = variant == null ? null : variant.getTotal_discount(); break;
            case "available": actual = !product.isOutOfStock(); break;
            case "quantity": actual = variant == null ? null : variant.getQuantity(); break;
            // An unknown field fails the condition whatever the operator, so not_equals on it is
            // false too.
            default: return false;
        }
        // A null value fails every operator, not_equals and not_contains included; a price field
        // with no variant is one such case.
        if (actual == null) {
            return false;
        }
        // Numbers compare as doubles: quantity 5 with greater_than "3" gives 5.0 > 3.0, which is
        // true. contains on a number falls to the default and means equals.
        if (actual instanceof Number) {
            double number = ((Number) actual).doubleValue();
            double value;
            try {
                value = Double.parseDouble(expected);
            } catch (NumberFormatException e) {
                // A non-numeric value such as "abc" fails every operator on a numeric field.
                return false;
            }
            switch (operator) {
                case "greater_than": return number > value;
                case "less_than": return number < value;
                case "not_equals": return number != value;
                default: return number == value;
            }
        }
        // Other values compare as strings lower-cased in the root locale, so title "Blue Shirt"
        // contains "SHIRT" is true. available is a Boolean, so its value must be "true" or
        // "false". greater_than and less_than on text fall back to equals.
        String text = String.valueOf(actual).toLowerCase(Locale.ROOT);
        String value = expected.toLowerCase(Locale.ROOT);
        switch (operator) {
            case "contains": return text.contains(value);
            case "not_contains": return !text.contains(value);
            case "not_equals": return !text.equals(value);
            default: return text.equals(value);
        }
    }

    // ---- promotions ----

    /** A promotion cell of the list ({title, image_url}); the title alone when it has no image. */
    public View createPromoView(Activity activity, JSONObject promotion, ArrayList<MetaFieldModel> metaFields) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        String imageUrl = promotion.optString("image_url");
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageView image = new ImageView(activity);
            image.setAdjustViewBounds(true);
            layout.addView(image);
            // The image loads asynchronously, into a view that is already in the layout.
            ImageRequestFactory.getImageLoader(activity).load(imageUrl).into(image);
        }
        String title = promotion.optString("title");
        // A metafield whose key equals the promotion's title_metafield replaces the title; when
        // several match, the last one in the list wins.
        if (metaFields != null) {
            for (MetaFieldModel field : metaFields) {
                if (field.getKey() != null && field.getKey().equals(promotion.optString("title_metafield"))) {
                    title = field.getValue();
                }
            }
        }
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(activity);
            // The title is parsed as HTML, so markup in it is rendered rather than shown as text.
            titleView.setText(Html.fromHtml(title));
            layout.addView(titleView);
        }
        return layout;
    }

    /**
     * The promotion a product card is replaced with: the "promo_products" or "shop_the_look"
     * entry ({product_ids, image_url}) that lists the product; object1 holds the entry, object4
     * "shop_the_look" for the latter. Nothing (object1 null) for other products.
     */
    public ConfigModel getProductConfig(Activity activity, ProductModel product) {
        ConfigModel model = new ConfigModel();
        SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        // promo_products is searched before shop_the_look, so a product listed in both gets the
        // promo entry and object4 stays null.
        for (String key : new String[]{"promo_products", "shop_the_look"}) {
            try {
                String stored = preferences.getString(key, "");
                if (TextUtils.isEmpty(stored)) {
                    continue;
                }
                // Each stored value is an object whose data array holds the entries, and the first
                // entry that lists the product's id wins.
                JSONArray entries = new JSONObject(stored).optJSONArray("data");
                for (int i = 0; entries != null && i < entries.length(); i++) {
                    JSONObject entry = entries.getJSONObject(i);
                    JSONArray ids = entry.optJSONArray("product_ids");
                    for (int j = 0; ids != null && j < ids.length(); j++) {
                        // Ids compare as exact strings, so a stored id must match getProduct_id()
                        // character for character.
                        if (ids.getString(j).equals(product.getProduct_id())) {
                            model.object1 = entry;
                            if (key.equals("shop_the_look")) {
                                model.object4 = key;
                            }
                            return model;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
        // Bad JSON under one key skips the rest of that key and moves on to the next. A returned
        // model whose object1 is null means no promotion.
        return model;
    }

    public void bindPromoBanner(Activity activity, ConfigModel model, ProductModel product, RelativeLayout layout, ImageView image,
                                DotProgressBar progress, int width, Picasso imageLoader) {
        // Both binders only load the entry's image, and object1 must be the JSONObject that
        // getProductConfig set.
        loadEntryImage((JSONObject) model.object1, image, progress, width, imageLoader);
    }

    public void bindShopTheLook(Activity activity, ConfigModel model, ProductModel product, RelativeLayout layout, ImageView image,
                                DotProgressBar progress, int width, Picasso imageLoader) {
        loadEntryImage((JSONObject) model.object1, image, progress, width, imageLoader);
    }

    private void loadEntryImage(JSONObject entry, ImageView image, DotProgressBar progress, int width, Picasso imageLoader) {
        String url = entry.optString("image_url");
        // An entry without image_url, or a null image view, leaves everything untouched, the
        // progress bar included.
        if (TextUtils.isEmpty(url) || image == null) {
            return;
        }
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
        // The width is raised to at least 1 because Picasso's resize needs a positive dimension,
        // and height 0 lets it keep the image's aspect ratio. The progress bar is hidden on
        // success and on error alike.
        imageLoader.load(url).resize(Math.max(width, 1), 0).into(image, new Callback() {
            @Override
            public void onSuccess() {
                if (progress != null) progress.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                if (progress != null) progress.setVisibility(View.GONE);
            }
        });
    }

    // ---- what a product card shows ----

    /** The card's extra label line: the product's vendor, aligned like the card's content. */
    public void trackProductImpression(Activity activity, String screen, LinearLayout labelLayout, JSONObject labels, ProductModel product,
                                       String columnMode, String alignment) {
        if (labelLayout == null) {
            return;
        }
        // Old labels are removed first, so a reused card never keeps another product's vendor.
        labelLayout.removeAllViews();
        if (TextUtils.isEmpty(product.getVendor())) {
            labelLayout.setVisibility(View.GONE);
            return;
        }
        TextView vendor = new TextView(activity);
        vendor.setText(product.getVendor());
        // Only "left", in any letter case, aligns to the start; every other value, null included,
        // centres the label.
        vendor.setGravity("left".equalsIgnoreCase(alignment) ? android.view.Gravity.START : android.view.Gravity.CENTER_HORIZONTAL);
        labelLayout.addView(vendor);
        labelLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The card's review rating: the product's metafields named by the reviews config
     * ({namespace, keys: [{key: rating}, {key: count}]}) fill the rating bar (object4) and the
     * count text (object3). A product without a rating shows neither.
     */
    public void applyProductConfig(Context context, ProductModel product, JSONObject reviewsConfig, ConfigModel views) {
        TextView countText = (TextView) views.object3;
        RatingBar ratingBar = (RatingBar) views.object4;
        String rating = null, count = null;
        JSONArray keys = reviewsConfig.optJSONArray("keys");
        // With a keys array, its first entry names the rating key and its second the count key.
        // Without one, the top-level key names the rating and no count is read. With keys rating
        // and count and metafield values 4.5 and 12, the card shows 4.5 stars and "(12)".
        String ratingKey = keys != null && keys.length() > 0 ? keys.optJSONObject(0).optString("key") : reviewsConfig.optString("key");
        String countKey = keys != null && keys.length() > 1 ? keys.optJSONObject(1).optString("key") : "";
        if (product.getMetaFieldModelArrayList() != null) {
            for (MetaFieldModel field : product.getMetaFieldModelArrayList()) {
                // Only metafields in the configured namespace count, and a later match overwrites
                // an earlier one.
                if (!reviewsConfig.optString("namespace").equals(field.getNamespace())) continue;
                if (field.getKey().equals(ratingKey)) rating = field.getValue();
                if (field.getKey().equals(countKey)) count = field.getValue();
            }
        }
        // The count view's tag must equal this product's id. Otherwise nothing is shown or hidden,
        // so a view tagged for another product is left alone.
        if (countText == null || !product.getProduct_id().equals(countText.getTag())) {
            return;
        }
        if (TextUtils.isEmpty(rating)) {
            countText.setVisibility(View.GONE);
            if (ratingBar != null) ratingBar.setVisibility(View.GONE);
            return;
        }
        // A rating that is not a number leaves the bar as it was, but the count text still shows.
        try {
            if (ratingBar != null) {
                ratingBar.setRating(Float.parseFloat(rating));
                ratingBar.setVisibility(View.VISIBLE);
            }
        } catch (NumberFormatException ignored) {
        }
        // Without a count the text shows the rating itself, such as "4.5"; with a count of 12 it
        // shows "(12)".
        countText.setText(TextUtils.isEmpty(count) ? rating : "(" + count + ")");
        countText.setVisibility(View.VISIBLE);
    }

    /** The variant's price in the shop's price format. */
    public void bindPriceDetails(Activity activity, TextView priceText, Variant variant, ProductModel product) {
        priceText.setVisibility(View.VISIBLE);
        // The price is converted to a string and formatted with the "product.price" key.
        priceText.setText(AnalyticsTracker.getInstance(activity.getApplicationContext()).formatPrice(String.valueOf(variant.getPrice()), "product.price"));
    }
}
