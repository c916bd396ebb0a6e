/*
 * Holds the build's API credentials in static fields that every caller reads directly. load copies
 * them from string resources once, and AnalyticsTracker's post sends apiKey and appId as request
 * headers.
 */
package privaza.android.baselib.cart;

import android.content.Context;

import privaza.android.baselib.R;

/**
 * The app's credentials for the app maker's API. They are settings of the build (string
 * resources app_id, app_key, api_key, api_secret); load(Context) reads them into the names the
 * callers use. The names passed only to error reports carry the app id or key of their position.
 */
public class ApiCredentials {
    public static String appId = "", APP_ID = "", app_id = "", id = "";
    public static String appKey = "", APP_KEY = "", app_key = "", key = "";
    public static String apiKey = "", API_KEY = "", api_key = "";
    public static String apiSecret = "", API_SECRET = "", appSecret = "";
    public static String subdomain = "", errorEndpoint = "", ACCESS_TOKEN = "", app_info = "";
    public static String errorKey = "", URL = "";
    public static String checkoutLayoutId = "";

    public static synchronized void load(Context context) {
        // A non-empty appId marks the set as loaded, so later calls return at once. The method is
        // synchronized so two first calls cannot interleave.
        if (context == null || !appId.isEmpty()) {
            return;
        }
        // Chained assignment gives every alias on the line the same string.
        appId = APP_ID = app_id = id = subdomain = errorEndpoint = ACCESS_TOKEN = app_info = context.getString(R.string.app_id);
        appKey = APP_KEY = app_key = key = errorKey = URL = context.getString(R.string.app_key);
        apiKey = API_KEY = api_key = context.getString(R.string.api_key);
        apiSecret = API_SECRET = appSecret = context.getString(R.string.api_secret);
    }
}
