/*
 * One helper per application, built by getInstance, which loads the build's API credentials when
 * it is constructed and then serves four groups of calls. Every analytics call funnels into post,
 * which wraps a type, name, properties and attributes into a JSON body and sends it to the maker
 * API in the background; a failure is only logged. Money formatting reads the store format and the
 * selected currency from AppConfig's shared settings and fills the {{...}} tags of that format.
 * Feature lookups re-read and re-parse the init config stored in the package-named preferences on
 * every call, so they reflect the last stored config.
 */
package privaza.android.baselib.cart;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import privaza.android.baselib.R;
import privaza.android.baselib.model.CurrencyModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

/**
 * The app's shared helper: the app maker's base URLs, analytics posts to the maker, money and
 * text formatting in the store's format, device sizes and the app features of the init config.
 */
public class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";
    /**
     * Matches one {{tag}}, with spaces allowed inside the braces, and captures the tag word. For
     * example, "{{ amount_no_decimals }}" yields amount_no_decimals.
     */
    private static final Pattern MONEY_TAG = Pattern.compile("\\{\\{\\s*(\\w+)\\s*\\}\\}");
    /**
     * One client is shared by every post, so requests reuse its connection pool and threads
     * instead of each building its own.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static AnalyticsTracker instance;
    private final Context context;

    private AnalyticsTracker(Context context) {
        // Holding the application context keeps the helper from holding an activity alive, and
        // getInstance compares against this same object.
        this.context = context.getApplicationContext();
        // Credentials are loaded before any post reads them. load returns at once after a read
        // that gave a non-empty app id.
        ApiCredentials.load(this.context);
    }

    /** The helper of the running application (a new application gets a new one). */
    public static synchronized AnalyticsTracker getInstance(Context context) {
        // Compared by identity with the stored application context. Any other application object
        // gets a fresh helper, which also runs the credential load again.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AnalyticsTracker(context);
        }
        return instance;
    }

    public static AnalyticsTracker instance(Context context) {
        return getInstance(context);
    }

    public static AnalyticsTracker getInstanceOfPlobalFunctions(Context context) {
        return getInstance(context);
    }

    // ---- the app maker's API ----

    public String getBaseUrl(Context context) {
        return context.getString(R.string.maker_base_url);
    }

    public String getApiBaseUrl(Context context) {
        // post appends "analytics" directly to this value, so the resource must end with a slash
        // for the path to come out right.
        return context.getString(R.string.maker_api_base_url);
    }

    // ---- analytics: every event is posted to <api base>analytics ----

    public void trackEvent(String name, Map<String, ?> properties) {
        post("event", name, properties == null ? null : new JSONObject(properties), null);
    }

    public void trackEvent(Map<String, ?> properties, JSONObject attributes) {
        post("event", null, properties == null ? null : new JSONObject(properties), attributes);
    }

    public void trackEvent(Map<String, ?> properties, JSONObject attributes, Map<Integer, Bundle> items) {
        // Items always go under props.items, as an empty array when items is null, even when
        // properties is null.
        JSONObject props = properties == null ? new JSONObject() : new JSONObject(properties);
        try {
            JSONArray list = new JSONArray();
            if (items != null) {
                // Only the bundles are sent, in the map's iteration order; the integer keys are
                // dropped.
                for (Bundle item : items.values()) {
                    list.put(toJson(item));
                }
            }
            props.put("items", list);
        } catch (Exception e) {
            // A failure while building the items is logged, and the event is still posted with
            // whatever props holds.
            Log.w(TAG, e);
        }
        post("event", null, props, attributes);
    }

    public void trackScreen(String screenName, Activity activity) {
        post("screen", screenName, null, null);
    }

    public void trackScreen(Map<String, ?> properties, JSONObject attributes) {
        post("screen", null, properties == null ? null : new JSONObject(properties), attributes);
    }

    public void logEvent(String name, Map<String, ?> properties) {
        trackEvent(name, properties);
    }

    public void logEvent(String name, Bundle properties) {
        // The Bundle is converted key by key through toJson, so nested collections and arrays
        // inside it become JSON.
        post("event", name, toJson(properties), null);
    }

    public void pushEvent(Map<String, ?> properties, JSONObject attributes) {
        trackEvent(properties, attributes);
    }

    public void trackScreenView(String screenName, Activity activity) {
        trackScreen(screenName, activity);
    }

    public void trackFacebookEvent(String name, float value, Bundle params) {
        // The float value widens to double, and a negative value sends the event without a value.
        logFacebookEvent(name, value, params);
    }

    public void logScreenView(String screenName, Activity activity) {
        trackScreen(screenName, activity);
    }

    /** Records the payment option chosen for a checkout, under the checkout's id, as an event. */
    public void trackCheckout(String checkoutId, PaymentOptionsModel paymentOption) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("checkout_id", checkoutId);
        properties.put("payment_option", paymentOption == null ? null : paymentOption.getName());
        trackEvent("Checkout Started", properties);
    }

    /** Keeps the payment option chosen for the checkout, so a later checkout screen finds it by the id. */
    public void savePaymentOption(String checkoutId, PaymentOptionsModel paymentOption) {
        // Both an id and an option are needed; otherwise nothing is stored and no event is posted.
        if (TextUtils.isEmpty(checkoutId) || paymentOption == null) {
            return;
        }
        // For example, checkout id "c1" stores the option name under "payment_option_c1". apply
        // writes to disk in the background, and a second save for the same id overwrites the
        // first.
        prefs().edit().putString("payment_option_" + checkoutId, paymentOption.getName()).apply();
        // Tracking runs after the store, so each save that passes the check also posts one
        // Checkout Started event.
        trackCheckout(checkoutId, paymentOption);
    }

    public void setWebCheckoutPayment(String checkoutId, PaymentOptionsModel paymentOption) {
        savePaymentOption(checkoutId, paymentOption);
    }

    public AppEventsLogger getFacebookLogger() {
        // Builds a new logger object on every call, from the application context.
        return AppEventsLogger.newLogger(context);
    }

    /** Logs to Facebook app events when the Facebook SDK is set up; a negative value is left out. */
    public void logFacebookEvent(String name, double value, Bundle params) {
        // Without an initialized SDK the event is dropped silently, so callers need not check
        // first.
        if (!FacebookSdk.isInitialized()) {
            return;
        }
        // A negative value, such as -1, marks "no value" and picks the overload without one; zero
        // still counts as a value.
        if (value < 0) {
            getFacebookLogger().logEvent(name, params);
        } else {
            getFacebookLogger().logEvent(name, value, params);
        }
    }

    private JSONObject toJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        // A null bundle gives an empty object.
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    // wrap turns collections, arrays and maps into JSON. A value it cannot convert
                    // comes back null, and put then leaves the key out.
                    json.put(key, JSONObject.wrap(bundle.get(key)));
                } catch (Exception ignored) {
                }
            }
        }
        return json;
    }

    private void post(String type, String name, JSONObject properties, JSONObject attributes) {
        try {
            JSONObject body = new JSONObject();
            // app_id is sent both in the body and in the App-Id header.
            body.put("app_id", ApiCredentials.appId);
            body.put("type", type);
            body.put("name", name);
            // put with a null value removes the key, so a null name, properties or attributes is
            // left out of the body rather than sent as null.
            body.put("properties", properties);
            body.put("attributes", attributes);
            // The body is JSON text, and RequestBody.create with a string encodes it as UTF-8.
            Request request = new Request.Builder()
                    .url(getApiBaseUrl(context) + "analytics")
                    .addHeader("Api-Key", ApiCredentials.apiKey)
                    .addHeader("App-Id", ApiCredentials.appId)
                    .post(RequestBody.create(body.toString(), MediaType.get("application/json")))
                    .build();
            // enqueue runs the call on OkHttp's dispatcher threads, so post returns at once and
            // can be called from the main thread. The callbacks also run on those threads.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure is only logged; the caller gets no signal.
                    Log.w(TAG, "analytics not sent: " + e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // The status is not checked. The response is closed so its connection goes
                    // back to the pool.
                    response.close();
                }
            });
        } catch (Exception e) {
            // Any error while building the body or the request, such as a malformed base URL
            // rejected by url(), is logged instead of being thrown to the caller.
            Log.w(TAG, e);
        }
    }

    // ---- money and text formatting ----

    /** Formats an amount in the store's money format, e.g. "${{amount}}" gives "$1,234.50". */
    public String getMoneyFormat(String amount) {
        // Uses the store format from the shared settings. A null format, or one without a tag,
        // falls back to the bare number.
        return formatMoney(amount, AppConfig.settings.currency_format);
    }

    public String formatPrice(String amount) {
        return getMoneyFormat(amount);
    }

    public String formatPrice(String amount, String place) {
        return getMoneyFormat(amount);
    }

    public String formatPriceWithFormat(String amount, String place) {
        return getMoneyFormat(amount);
    }

    public String formatAmount(String amount) {
        return getMoneyFormat(amount);
    }

    public String formatAmount(String amount, String place) {
        return getMoneyFormat(amount);
    }

    /** An amount in another currency than the store's is shown with that currency's symbol. */
    public String formatPriceWithCurrency(String currencyCode, String amount) {
        // A null or empty code, or the store currency compared case-insensitively (for example
        // "usd" against a store currency of "USD"), takes the store format.
        if (TextUtils.isEmpty(currencyCode) || currencyCode.equalsIgnoreCase(AppConfig.settings.currency)) {
            return getMoneyFormat(amount);
        }
        try {
            // The currency symbol for the default locale is put in front with no space. For
            // example, "EUR" and "5" give "€5.00" where that locale's symbol is "€".
            return formatMoney(amount, Currency.getInstance(currencyCode.toUpperCase(Locale.US)).getSymbol() + "{{amount}}");
        } catch (IllegalArgumentException e) {
            // A code that Currency rejects, such as "ABCD", is shown as its own text plus a space:
            // "ABCD 5.00".
            return formatMoney(amount, currencyCode + " {{amount}}");
        }
    }

    public String formatCurrency(String amount) {
        return getMoneyFormat(amount);
    }

    /** An amount of the checkout, which is in the currency the customer chose when there is one. */
    public String formatShopifyCurrency(String amount) {
        // With no selected currency the code is null, and the store format applies.
        CurrencyModel selected = AppConfig.settings.getSelectedCurrency();
        return formatPriceWithCurrency(selected == null ? null : selected.getCurrency_code(), amount);
    }

    private static String formatMoney(String amount, String format) {
        double value;
        try {
            value = Double.parseDouble(amount.trim());
        } catch (Exception e) {
            // A non-numeric amount is returned unchanged, and a null amount fails trim and returns
            // null, so callers get the raw value back rather than an error.
            return amount;
        }
        // Checks for at least one tag with a separate matcher, since find advances the matcher
        // that the replacement loop uses.
        if (TextUtils.isEmpty(format) || !MONEY_TAG.matcher(format).find()) {
            format = "{{amount}}";
        }
        Matcher matcher = MONEY_TAG.matcher(format);
        StringBuffer out = new StringBuffer();
        // Each tag is replaced on its own, so a format with two tags prints the number twice. The
        // text between tags is copied as it is.
        while (matcher.find()) {
            String tag = matcher.group(1);
            // Locale.US fixes "," for thousands and "." for decimals before any swap.
            // "no_decimals" rounds half up, so 1234.5 becomes "1,235".
            String number = String.format(Locale.US, tag.contains("no_decimals") ? "%,.0f" : "%,.2f", value);
            if (tag.contains("comma_separator")) {
                // Swaps the separators through a space placeholder: "1,234.50" becomes "1 234.50",
                // then "1 234,50", then "1.234,50".
                number = number.replace(",", " ").replace(".", ",").replace(" ", ".");
            }
            // quoteReplacement keeps any "$" or "\" in the number literal, since appendReplacement
            // would otherwise read them as group references.
            matcher.appendReplacement(out, Matcher.quoteReplacement(number));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    /** A quantity or other count as a whole number, e.g. "2.0" gives "2". */
    public static String formatNumber(String value) {
        try {
            // Math.round rounds halves toward positive infinity, so "2.5" gives "3" and "-2.5"
            // gives "-2". Null or non-numeric input is returned unchanged.
            return String.valueOf(Math.round(Double.parseDouble(value.trim())));
        } catch (Exception e) {
            return value;
        }
    }

    /** A percentage as a whole number, e.g. "12.6" gives "13". */
    public String formatPercentage(String value) {
        return formatNumber(value);
    }

    /** A form label as shown: the config's labels may carry markup. */
    public CharSequence formatLabel(String label) {
        // Null gives an empty string, so the caller's view never receives null.
        return label == null ? "" : Html.fromHtml(label);
    }

    public String formatPercent(String value) {
        return formatPercentage(value);
    }

    /** Strips the markup around a money format, e.g. "<span class=money>${{amount}}</span>". */
    public String normalizeCurrencyFormat(String format) {
        // Removes every <...> tag and then trims. Entities such as &amp; stay as written.
        return format == null ? null : format.replaceAll("<[^>]*>", "").trim();
    }

    public String normalizePincode(String pincode) {
        // Removes all whitespace, so "560 001" becomes "560001"; null stays null.
        return pincode == null ? null : pincode.replaceAll("\\s+", "");
    }

    public String formatStatusText(String status) {
        // Null or empty input is returned as is, which keeps substring away from an empty string.
        if (TextUtils.isEmpty(status)) {
            return status;
        }
        // Only the first character is upper-cased and the rest is kept, so "paid" becomes "Paid"
        // and "PAID" stays "PAID".
        return status.substring(0, 1).toUpperCase(Locale.US) + status.substring(1);
    }

    /** A status such as "partially_paid" as "Partially paid". */
    public String formatStatusLabel(String status) {
        return formatStatusText(status == null ? null : status.replace('_', ' '));
    }

    /** The last four characters of a card number. */
    public String getCardEnding(String cardNumber) {
        // Null, or four characters or fewer such as "123", comes back whole. "1234567890123456"
        // gives "3456".
        if (cardNumber == null || cardNumber.length() <= 4) {
            return cardNumber;
        }
        return cardNumber.substring(cardNumber.length() - 4);
    }

    public String cardStringStarts(String cardNumber) {
        return getCardEnding(cardNumber);
    }

    public boolean isValidEmail(String email) {
        // Null or empty input fails before the platform email pattern runs.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** 6 to 15 digits. */
    public boolean isValidMobileNumber(String number) {
        // Only plain digits pass. "+4412345678", "12 345 678" and null all fail.
        return number != null && number.matches("\\d{6,15}");
    }

    /** The customer of a customer-search answer ({"customers": [..]} or {"customer": {..}}), else null. */
    public JSONObject parseCustomer(String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONArray customers = json.optJSONArray("customers");
            // A customers array, when present, wins over customer. An empty array gives null even
            // when customer is also there.
            if (customers != null) {
                return customers.length() > 0 ? customers.getJSONObject(0) : null;
            }
            return json.optJSONObject("customer");
        } catch (Exception e) {
            // Null or malformed text gives null.
            return null;
        }
    }

    /**
     * Shows the product's title in the selected language when there is one, and the variant's
     * title under it unless the product has only its default variant.
     */
    public void bindTitleAndVariant(ProductModel product, TextView titleView, Variant variant, TextView variantView) {
        // Without multi-language, or without a selected-language title, the title view is left as
        // the caller set it.
        if (product != null && isMultiLanguageEnabled() && !TextUtils.isEmpty(product.getProduct_selected_lang_title())) {
            titleView.setText(Html.fromHtml(product.getProduct_selected_lang_title()));
        }
        // The default variant is recognised only by the title "Default Title", ignoring case. An
        // empty title also hides the view.
        if (variant != null && !TextUtils.isEmpty(variant.getTitle()) && !"Default Title".equalsIgnoreCase(variant.getTitle())) {
            variantView.setText(variant.getTitle());
            variantView.setVisibility(View.VISIBLE);
        } else {
            variantView.setVisibility(View.GONE);
        }
    }

    // ---- device and theme ----

    public int getScreenWidth() {
        // Pixels across the current orientation, read from the application's resources.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getDeviceWidth() {
        return getScreenWidth();
    }

    public int getSize() {
        return getScreenWidth();
    }

    /** The width in pixels asked for a product's large image: half the screen (two columns). */
    public int getLargeImageSize() {
        // Integer division, so both 1080 and 1081 give 540.
        return getScreenWidth() / 2;
    }

    /** The header colour of the app's theme. */
    public int getThemeColor() {
        AppConfig.HeaderTheme header = AppConfig.appSettings.headerThemeModel;
        try {
            // A missing header model or an unparseable bg_color lands in the catch, which returns
            // the fixed colour below.
            return Color.parseColor(header.bg_color);
        } catch (Exception e) {
            return Color.parseColor("#ff911a");
        }
    }

    public int getToolbarColor() {
        return getThemeColor();
    }

    /** The colour of text and icons on the header. */
    public int getForegroundColor() {
        try {
            // A null header model or a bad text_color both land in the catch, which returns white.
            return Color.parseColor(AppConfig.appSettings.headerThemeModel.text_color);
        } catch (Exception e) {
            return Color.WHITE;
        }
    }

    /** Shows the product's title, in the selected language when there is one. */
    public void applyTitleStyle(ProductModel product, TextView titleView) {
        if (product == null || titleView == null) {
            return;
        }
        // Falls back to the product's own title, and a null title shows empty text.
        String title = isMultiLanguageEnabled() && !TextUtils.isEmpty(product.getProduct_selected_lang_title())
                ? product.getProduct_selected_lang_title() : product.getTitle();
        titleView.setText(title == null ? "" : Html.fromHtml(title));
    }

    // ---- settings ----

    public boolean isMultiLanguageEnabled() {
        // Reads the enabled flag of the one shared settings object, which languageSettings only
        // aliases.
        return AppConfig.languageSettings.enabled;
    }

    public void setCustomerAccount(String customerAccount) {
        // Written into the shared settings object, so every AppConfig alias sees the new value at
        // once.
        AppConfig.appModel.customer_account = customerAccount;
    }

    public boolean isFulfillmentStatusEnabled() {
        // These preference flags are off when they were never stored.
        return prefs().getBoolean("order_fulfillmentStatus", false);
    }

    public boolean isPaymentStatusEnabled() {
        return prefs().getBoolean("order_financialStatus", false);
    }

    /** Order lines carry no product title of their own when titles are shown in the selected language. */
    public boolean isFetchProductTitleEnabled() {
        return isMultiLanguageEnabled();
    }

    /** Product pages are appended as they arrive unless the Storefront cache serves whole lists. */
    public boolean shouldAppendProducts() {
        // sdk_cache defaults to false, so products are appended unless the flag was stored as
        // true.
        return !prefs().getBoolean("sdk_cache", false);
    }

    /** Checkout lines show the products' current details when the store shows them in another language. */
    public boolean shouldFetchProductDetails() {
        return isMultiLanguageEnabled();
    }

    /** Reads the push on/off choice, or stores it when update is true; push is on until turned off. */
    public boolean isNotificationEnabled(boolean update, boolean enabled) {
        // Storing and reading share one method: update=true writes the flag and returns it without
        // reading.
        if (update) {
            prefs().edit().putBoolean("push_notification_enabled", enabled).apply();
            return enabled;
        }
        // Defaults to true, so push counts as on until a false has been stored.
        return prefs().getBoolean("push_notification_enabled", true);
    }

    private SharedPreferences prefs() {
        // The preference file is named after the package and is private to the app; every flag
        // above reads and writes it.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    // ---- app features of the stored init config (app.app_features) ----

    /**
     * A fresh copy of the app's features in menu order, less those the store hides in the main
     * menu (hide_in_mainmenu_v2.app_feature_ids); the first four are the tab bar.
     */
    public JSONArray getTabs() {
        // getFeatures gives a fresh array, so removing entries here never changes the stored
        // config.
        JSONArray tabs = getFeatures();
        try {
            // Hidden ids come from their own preference entry. A missing entry parses as {} and
            // hides nothing.
            JSONArray hidden = new JSONObject(prefs().getString("hide_in_mainmenu_v2", "{}")).optJSONArray("app_feature_ids");
            // Walks backwards so remove(i) only shifts entries already checked. A null hidden list
            // ends the loop at once.
            for (int i = tabs.length() - 1; hidden != null && i >= 0; i--) {
                for (int j = 0; j < hidden.length(); j++) {
                    // Compared as strings through optString, so a numeric id 7 matches a hidden
                    // "7".
                    if (hidden.optString(j).equals(tabs.getJSONObject(i).optString("app_feature_id"))) {
                        tabs.remove(i);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Bad hidden-id JSON is logged, and the list comes back with whatever removals were
            // already made.
            Log.w("AnalyticsTracker", "hidden features not read", e);
        }
        return tabs;
    }

    /** Every feature of the app, hidden in the main menu or not, in menu order. */
    private JSONArray getFeatures() {
        try {
            // The config's key comes from the init_json string resource. A missing entry parses as
            // {} and yields no features.
            JSONObject init = new JSONObject(prefs().getString(context.getString(R.string.init_json), "{}"));
            JSONObject app = init.optJSONObject("app");
            JSONArray features = app == null ? null : app.optJSONArray("app_features");
            // Copied through its text, so the caller gets an array independent of the parsed
            // config.
            return features == null ? new JSONArray() : new JSONArray(features.toString());
        } catch (Exception e) {
            // A malformed stored config gives an empty array rather than an error.
            return new JSONArray();
        }
    }

    private int featureIndex(String key, String value) {
        // Re-reads the config on each call, so callers that then fetch the feature read it a
        // second time.
        return featureIndex(getFeatures(), key, value);
    }

    private int featureIndex(JSONArray features, String key, String value) {
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.optJSONObject(i);
            // The first match wins. A null value never matches, and "" matches the first feature
            // that lacks the key, since optString gives "" for it.
            if (feature != null && value != null && value.equals(feature.optString(key))) {
                return i;
            }
        }
        return -1;
    }

    /** The feature with this app_feature_id, or an empty object. */
    public JSONObject getAppFeatureJson(String appFeatureId) {
        int index = featureIndex("app_feature_id", appFeatureId);
        // A missing id gives an empty object, so callers can read from the result without a null
        // check.
        return index == -1 ? new JSONObject() : getFeatures().optJSONObject(index);
    }

    public String getFeatureDetails(String appFeatureId) {
        int index = featureIndex("app_feature_id", appFeatureId);
        // A missing id gives "", otherwise the feature's JSON text.
        return index == -1 ? "" : getFeatures().optJSONObject(index).toString();
    }

    public JSONObject getFeatureById(String appFeatureId) {
        return getAppFeatureJson(appFeatureId);
    }

    /** The feature of this kind (feature_id, e.g. "shop_cart"), or an empty object. */
    public JSONObject getFeatureByKey(String featureId) {
        JSONObject feature = getPlugin(featureId);
        return feature == null ? new JSONObject() : feature;
    }

    /** The name the app gives the feature of this kind, or "" when it has none. */
    public String getFeatureName(String featureId) {
        return getFeatureByKey(featureId).optString("feature_name");
    }

    /** Whether the feature is one of the tab bar's (the first four). */
    public boolean isFeatureMain(String appFeatureId) {
        // Looks the id up in the filtered tabs, so a hidden feature is never main, and a feature
        // after hidden entries moves up. For example, full index 5 with two hidden entries before
        // it becomes 3, which is a tab.
        int index = featureIndex(getTabs(), "app_feature_id", appFeatureId);
        return index != -1 && index < 4;
    }

    /** The app's feature of this kind (feature_id, e.g. "31" for the notifications inbox), or null. */
    public JSONObject getPlugin(String featureId) {
        int index = featureIndex("feature_id", featureId);
        // Matched on feature_id, the feature's kind, not on app_feature_id, so only the first
        // feature of a kind is found.
        return index == -1 ? null : getFeatures().optJSONObject(index);
    }
}
