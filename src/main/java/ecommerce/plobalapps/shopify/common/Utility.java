/*
 * Keeps the app's store credentials, server-driven feature settings and signed-in user details in
 * two SharedPreferences files, and offers small helpers around them. getInstance must run first:
 * it binds the static application context and the package-named preferences file that the instance
 * methods use. storeEcomm takes the server's configuration JSON and writes the credentials and a
 * long series of per-screen flags into that file. It also sets static AppConfig and ApiCredentials
 * fields and starts background requests for notifications, currencies, variant data, cart sync and
 * webview content. The user-details file holds login state written by storeUserDetails and the
 * key-value helpers, and logoutLocally wipes it. The remaining methods are lookups, URL building,
 * product and variant matching, and a SHA-256 hex-then-Base64 digest.
 */
package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.R;
import ecommerce.privaza.shopify.buy3.model.Customer;
import ecommerce.privaza.shopify.cart.CartLineDetailsParser;
import ecommerce.privaza.shopify.api.ApiRequestHandler;
import ecommerce.privaza.shopify.common.LibConstants;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.cartsync.CartFetcher;
import ecommerce.privaza.shopify.catalog.MultiCurrencyPresenter;
import ecommerce.plobalapps.shopify.modules.search.VariantImageAutomatorPresenter;
import ecommerce.plobalapps.shopify.modules.search.VariantSwatchKingPresenter;
import ecommerce.plobalapps.shopify.modules.wishlist.LegacyWishlistManager;
import ecommerce.privaza.shopify.wishlist.WishlistManager;

import io.reactivex.Observer;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.cart.AnalyticsTracker;
import privaza.android.baselib.cart.ApiCredentials;
import privaza.android.baselib.cart.AppConfig;
import privaza.android.baselib.cart.AppLog;
import privaza.android.baselib.cart.ErrorReportTask;
import privaza.android.baselib.cart.ShoppingCartStore;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class Utility {
    /**
     * Log tag; storeRenewDays is the only method that logs with it.
     */
    private static final String TAG = Utility.class.getSimpleName();
    /**
     * Name of the second preferences file, kept apart from the package-named one. Login state, the
     * customer JSON, RENEW_DAYS and anything written through the key-value helpers live here, so
     * one clear in logoutLocally removes all of it.
     */
    public static final String USER_BASIC_DETAILS = "user_new_basic_details";
    /**
     * Static application context set by getInstance and shared by every caller; each instance
     * method resolves preferences, string resources and requests through it.
     */
    private static Context myContext;
    public static final String EMAIL = "EMAIL";
    public static final String FIRSTNAME = "FIRSTNAME";
    public static final String LASTNAME = "LASTNAME";
    /**
     * Key under which storeUserDetails keeps the Gson JSON of the customer's access token. The
     * stored key text differs from the constant's name, so readers must use the constant.
     */
    public static final String CUSTOMERTOKEN = "CUSTOMERNEWTOKEN";
    /**
     * Key for the Gson JSON of the whole Customer; initializeCustomerObject reads it back to
     * rebuild SDKUtility's in-memory customer.
     */
    public static final String CUSTOMEROBJECT = "CUSTOMERNEWOBJECT";
    /**
     * Key whose presence with a non-empty value is what IsUserLoggedIn treats as signed in.
     */
    public static final String ID = "ID";
    /**
     * Key for half the token's remaining lifetime in days, written as a decimal string by
     * storeRenewDays.
     */
    public static final String RENEW_DAYS = "renew_days";
    /**
     * Handle on the package-named preferences file opened by getInstance; it holds the credentials
     * and every storeEcomm setting.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * Singleton instance, replaced whenever getInstance sees a different application context.
     */
    private static Utility utility;
    /**
     * Private so instances come only from getInstance, which also sets the static context and
     * preferences the methods depend on.
     */
    private Utility() {
    }
    /**
     * Lazily creates the singleton and binds it to the application context, so an Activity passed
     * in is not retained. Later calls of the same application ignore their context argument (a new
     * application gets a new instance). There is no synchronisation, so the first call should
     * happen on one thread.
     */
    public static Utility getInstance(Context context) {
        // Reference comparison: a new instance is built only on first use or when the application
        // context object changes. The static fields are reassigned too, so an older instance still
        // held by a caller also sees the new context and file.
        if (utility == null || myContext != context.getApplicationContext()) {
            myContext = context.getApplicationContext();
            utility = new Utility();
            // MODE_PRIVATE limits the file to this app; it is named after the package, so every
            // instance of the same app shares it.
            sharedPreferences = myContext.getSharedPreferences(myContext.getPackageName(), Context.MODE_PRIVATE);
        }
        return utility;
    }
    /**
     * True only when all three credentials written by storeEcomm are non-empty; TextUtils.isEmpty
     * also treats null as empty. After clearEcomData the values are empty strings, so this returns
     * false.
     */
    public boolean isEcomDataAvial() {
        return !TextUtils.isEmpty(getApp_api_key()) && !TextUtils.isEmpty(getApp_token()) && !TextUtils.isEmpty(getShop_url());
    }
    /**
     * Blanks the three credentials instead of removing them, which is enough for isEcomDataAvial
     * to report false. The sdk ids, shop_name, proxy_url and all settings keys stay. commit writes
     * synchronously on the calling thread.
     */
    public void clearEcomData() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("app_api_key", "");
        editor.putString("app_token", "");
        editor.putString("shop_url", "");
        editor.commit();
    }

    /**
     * True when the cart store holds at least one banner or one promo feature at call time; both
     * lists come from ShoppingCartStore, not from preferences.
     */
    public boolean isBannerPresent() {
        ShoppingCartStore shoppingCartStore = ShoppingCartStore.getInstance(myContext);
        ArrayList<BannerModel> bannerFeatures;
        ArrayList<BannerModel> promoFeatures;
        bannerFeatures = new ArrayList<BannerModel>();
        promoFeatures = new ArrayList<BannerModel>();
        bannerFeatures = shoppingCartStore.getBannerFeatures();
        promoFeatures = shoppingCartStore.getPromoFeatures();
        if (bannerFeatures.size() > 0 || promoFeatures.size() > 0) {
            return true;
        }
        return false;

    }

    /**
     * Saves the signed-in customer to the user-details file in one synchronous commit. ID goes
     * through String.valueOf, so a null Id is stored as the text null, which IsUserLoggedIn counts
     * as logged in. customerObj must be non-null, since its accessToken field is read for
     * CUSTOMERTOKEN.
     */
    public void storeUserDetails(String Id, Date expireAt, String Email, String FirstName, String LastName, String tokenObj, Customer customerObj) {
        SharedPreferences sharedPreferences2 = myContext.
                getSharedPreferences(USER_BASIC_DETAILS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences2.edit();

        editor.putString(ID, String.valueOf(Id));
        editor.putString(EMAIL, Email);
        editor.putString(FIRSTNAME, FirstName);
        String encToken = "";
        if (!TextUtils.isEmpty(tokenObj)) {
            encToken = android.util.Base64.encodeToString(tokenObj.getBytes(StandardCharsets.UTF_8), android.util.Base64.DEFAULT);
        }
        editor.putString(LASTNAME, LastName);
        Gson gson = new Gson();
        // Gson writes the object's fields as JSON; initializeCustomerObject parses it back with
        // Customer.class, so the two must keep the same Customer shape for the round trip to work.
        editor.putString(CUSTOMEROBJECT, gson.toJson(customerObj));
        editor.putString(CUSTOMERTOKEN, gson.toJson(customerObj.accessToken));
        editor.commit();
    }

    /**
     * Clears the whole user-details file, including RENEW_DAYS and any custom keys, the session's
     * customer and access token, and resets the in-memory local image paging.
     */
    public void logoutLocally() {
        SharedPreferences sharedPreferences2 = myContext.getSharedPreferences(USER_BASIC_DETAILS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences2.edit();
        editor.clear().commit();
        // The in-memory session is dropped after the file, so both IsUserLoggedIn and
        // SDKUtility.getCustomer report no user afterwards.
        SDKUtility.setCustomer(null);
        SDKUtility.setCustomerAccessToken(null);
        clearLocalImageData();
    }

    /**
     * Resets the static local image paging to an empty list, page 1 and a count of 0, so the next
     * load starts again from the first page.
     */
    public void clearLocalImageData() {
        AppConfig.localImages.clear();
        AppConfig.localImagePage = 1;
        AppConfig.localImageCount = 0;
    }

    /**
     * Prefers the in-memory app model's value. Only when that is null or empty does it fall back
     * to the client_basic_details file, returning an empty string when that key is absent there
     * too. AppConfig.appModel must already be set.
     */
    public String getCustomerAccountSettings() {
        if (TextUtils.isEmpty(AppConfig.appModel.getCustomer_account())) {
            SharedPreferences preferences = myContext.
                    getSharedPreferences("client_basic_details", Context.MODE_PRIVATE);
            if (preferences.contains(myContext.
                    getString(R.string.customer_account_settings))) {
                return preferences.getString(myContext.
                        getString(R.string.customer_account_settings), "");
            } else {
                return "";
            }
        } else {
            return AppConfig.appModel.getCustomer_account();
        }
    }

    /**
     * Writes a string into the user-details file, so the value is erased by logoutLocally.
     * Failures are sent to ErrorReportTask instead of being thrown, and that report reads
     * AppConfig.appModel for the app id.
     */
    public void storeKeyValuePair(String key, String value) {
        try {
            SharedPreferences sharedPreferences2 = myContext.
                    getSharedPreferences(USER_BASIC_DETAILS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences2.edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Exception ex) {
            new ErrorReportTask(myContext, ex, AppConfig.appModel.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Returns an empty string for a missing key. A key stored with a non-string type makes
     * getString throw ClassCastException, which is not caught here.
     */
    public String getKeyValuePair(String key) {
        SharedPreferences sharedPreferences2 = myContext.
                getSharedPreferences(USER_BASIC_DETAILS, Context.MODE_PRIVATE);
        if (sharedPreferences2.contains(key)) {
            return sharedPreferences2.getString(key, "");
        } else {
            return "";
        }
    }

    /**
     * This method is used for storing the keys values sent from the server.
     *
     * @param jsonObject
     */
    public void storeEcomm(JSONObject jsonObject, boolean onStartUp) {
        // There are two nested try blocks. The outer one covers the required top-level fields: a
        // missing app_api_key, app_token, shop_name or shop_url throws JSONException and skips the
        // rest, including initializeBuyClient. The inner one covers settings: a failure part-way
        // through is reported, but editor.commit still runs, so every key put before the failure
        // is saved. Many fields are read with getBoolean or getJSONObject without a has check, so
        // one missing or wrongly typed value stops all later sections.
        try {
            // One editor collects every write. Any commit or apply on it, including the ones
            // chained mid-method in the plp, wishlist and global sections, flushes every change
            // queued so far, not only the key on that line.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("app_api_key", jsonObject.getString("app_api_key"));
            editor.putString("app_token", jsonObject.getString("app_token"));
            // Both are empty when the server omits them. The native login, profile, buy-now,
            // checkout, web checkout and track-order flags below are forced to false unless both
            // are non-empty.
            String appId = "", sdkKey = "";
            if (jsonObject.has("sdk_app_id")) {
                appId = jsonObject.getString("sdk_app_id");
            }
            if (jsonObject.has("sdk_api_key")) {
                sdkKey = jsonObject.getString("sdk_api_key");
            }
            editor.putString("sdk_app_id", appId);
            editor.putString("sdk_api_key", sdkKey);
            editor.putString("shop_name", jsonObject.getString("shop_name"));
            editor.putString("shop_url", jsonObject.getString("shop_url"));
            // proxy_url is written only when present, so an older value survives a response
            // without it. getURL builds every proxy-based address from it.
            if (jsonObject.has("proxy_url")) {
                editor.putString("proxy_url", jsonObject.getString("proxy_url"));
            }
            // Both limits are reset to -1 on every call and overwritten only when home.banner or
            // home.promo carries a limit, so a limit dropped from the server reverts to -1.
            editor.putInt(myContext.getString(R.string.pref_banner_limit), -1);
            editor.putInt(myContext.getString(R.string.pref_promo_limit), -1);
            // Fires the notification-count request and sets AppConfig.notificationsEnabled before
            // any of these edits are committed.
            pullNotificationsRequest();
            if (jsonObject.has("settings")) {
                JSONObject settingsObj = jsonObject.getJSONObject("settings");
                try {
                    // sdk_cache is kept only when settings.sdk_cache.enabled exists. Otherwise it
                    // is removed, so isSDKCacheEnable falls back to false.
                    if (settingsObj.has("sdk_cache")) {
                        JSONObject sdkCache = settingsObj.getJSONObject("sdk_cache");
                        if (sdkCache.has("enabled")) {
                            editor.putBoolean("sdk_cache", sdkCache.getBoolean("enabled"));
                        } else {

                            editor.remove("sdk_cache");
                        }
                    } else {

                        editor.remove("sdk_cache");
                    }
                    // Chooses which drawer object to store. A stored drawer_v3 or drawer_v2 keeps
                    // that version if the settings still carry it; otherwise a plain drawer object
                    // is used. This method writes drawer_version as drawer_v3 or drawer_v2 only
                    // when it already held that value. If no inner branch matches (for example, a
                    // stored drawer_v3 with only drawer_v2 arriving), the stored arrangement is
                    // left as it was.
                    if (settingsObj.has("drawer_v2") || settingsObj.has("drawer_v3") || settingsObj.has("drawer")) {
                        // Read from the committed file, not from this editor, so it is the version
                        // left by an earlier call.
                        String previousVersion = sharedPreferences.getString("drawer_version", "");
                        if (!TextUtils.isEmpty(previousVersion) && previousVersion.equalsIgnoreCase("drawer_v3") && settingsObj.has("drawer_v3")) {
                            JSONObject sdkDrawer = settingsObj.getJSONObject("drawer_v3");
                            // The arrangement is stored only when the app model's menu theme
                            // exists, its drawer flag is on, and the object has arrangement.
                            // Otherwise the old arrangement is removed, but drawer_version keeps
                            // its previous value.
                            if (AppConfig.appModel.getMenuThemeModel() != null && AppConfig.appModel.getMenuThemeModel().getDrawer()) {
                                if (sdkDrawer.has("arrangement")) {
                                    editor.putString("drawer_arrangement", sdkDrawer.toString());
                                    editor.putString("drawer_version", "drawer_v3");
                                } else {

                                    editor.remove("drawer_arrangement");
                                }

                            } else {
                                editor.remove("drawer_arrangement");
                            }
                        } else if (!TextUtils.isEmpty(previousVersion) && previousVersion.equalsIgnoreCase("drawer_v2") && settingsObj.has("drawer_v2")) {
                            JSONObject sdkDrawer = settingsObj.getJSONObject("drawer_v2");
                            if (AppConfig.appModel.getMenuThemeModel() != null && AppConfig.appModel.getMenuThemeModel().getDrawer()) {
                                if (sdkDrawer.has("arrangement")) {
                                    editor.putString("drawer_arrangement", sdkDrawer.toString());
                                    editor.putString("drawer_version", "drawer_v2");
                                } else {

                                    editor.remove("drawer_arrangement");
                                }

                            } else {
                                editor.remove("drawer_arrangement");
                            }
                        } else if (settingsObj.has("drawer")) {
                            JSONObject sdkDrawer = settingsObj.getJSONObject("drawer");
                            if (AppConfig.appModel.getMenuThemeModel() != null && AppConfig.appModel.getMenuThemeModel().getDrawer()) {
                                if (sdkDrawer.has("arrangement")) {
                                    editor.putString("drawer_arrangement", sdkDrawer.toString());
                                    editor.putString("drawer_version", "drawer");
                                } else {

                                    editor.remove("drawer_arrangement");
                                }

                            } else {
                                editor.remove("drawer_arrangement");
                            }

                        }
                    } else {
                        editor.remove("drawer_arrangement");
                    }
                    //hide_menu_items starts
                    if (settingsObj.has("hide_in_mainmenu_v2")) {
                        JSONObject sdkDrawer = settingsObj.getJSONObject("hide_in_mainmenu_v2");
                        if (sdkDrawer.has("app_feature_ids")) {
                            editor.putString("hide_in_mainmenu_v2", sdkDrawer.toString());
                        } else {
                            editor.remove("hide_in_mainmenu_v2");
                        }
                    } else {
                        editor.remove("hide_in_mainmenu_v2");
                    }
                    //hide_menu_items ends

                    if (settingsObj.has("home")) {
                        JSONObject homeObj = settingsObj.getJSONObject("home");
                        if (homeObj.has("banner")) {
                            JSONObject bannerObj = homeObj.getJSONObject("banner");
                            editor.putBoolean(myContext.getString(R.string.pref_is_banner), bannerObj.getBoolean("show"));
                            if (bannerObj.has("limit")) {
                                editor.putInt(myContext.getString(R.string.pref_banner_limit), bannerObj.getInt("limit"));
                            }
                        }

                        if (homeObj.has("promo")) {
                            JSONObject promoobj = homeObj.getJSONObject("promo");
                            editor.putBoolean(myContext.getString(R.string.pref_is_promo), promoobj.getBoolean("show"));
                            if (promoobj.has("limit")) {
                                editor.putInt(myContext.getString(R.string.pref_promo_limit), promoobj.getInt("limit"));
                            }
                        }

                        if (homeObj.has("featured_products")) {
                            JSONObject featuredJson = homeObj.getJSONObject("featured_products");
                            editor.putBoolean(myContext.getString(R.string.pref_is_featured), featuredJson.getBoolean("show"));
                            editor.putString(myContext.getString(R.string.pref_feature_label), featuredJson.getString("label"));
                            if (featuredJson.has("collection_id")) {
                                editor.putString(myContext.getString(R.string.pref_feature_collectionid), featuredJson.getString("collection_id"));
                            } else {
                                editor.remove(myContext.getString(R.string.pref_feature_collectionid));
                            }
                            if (featuredJson.has("sort_type")) {
                                editor.putString(myContext.getString(R.string.pref_feature_sort_type), featuredJson.getString("sort_type"));
                            } else {
                                editor.remove(myContext.getString(R.string.pref_feature_sort_type));
                            }
                        }
                        if (homeObj.has("all_products")) {
                            JSONObject allProductsJson = homeObj.getJSONObject("all_products");
                            editor.putBoolean(myContext.getString(R.string.pref_is_all_product), allProductsJson.getBoolean("show"));
                            editor.putString(myContext.getString(R.string.pref_all_products_label), allProductsJson.getString("label"));
                        }
                        // The JSON field name and the target key both come from string resources.
                        // The value read under the hide_add_to_cart name is saved under
                        // hide_add_to_cart_hide. The same field name is reused for account, pdp,
                        // plp and search, each with a different target key.
                        if (homeObj.has(myContext.getString(R.string.hide_add_to_cart))) {
                            editor.putBoolean(myContext.getString(R.string.hide_add_to_cart_hide), homeObj.getBoolean(myContext.getString(R.string.hide_add_to_cart)));
                        }
                        // Same pattern with the filter_kay field name: the home value is stored
                        // under filter_kay_home.
                        if (homeObj.has(myContext.getString(R.string.filter_kay))) {
                            editor.putString(myContext.getString(R.string.filter_kay_home), homeObj.getString(myContext.getString(R.string.filter_kay)));
                        }
                    }
                    // Category banner and collections flags each need a boolean show. A missing
                    // block or sub-block leaves the previous flag in place.
                    if (settingsObj.has("category")) {
                        JSONObject categoryObj = settingsObj.getJSONObject("category");
                        if (categoryObj.has("banner")) {
                            JSONObject categorybannerobj = categoryObj.getJSONObject("banner");
                            editor.putBoolean(myContext.getString(R.string.pref_is_category_banner), categorybannerobj.getBoolean("show"));

                        }
                        if (categoryObj.has("collections")) {
                            JSONObject categorycollectionsobj = categoryObj.getJSONObject("collections");
                            editor.putBoolean(myContext.getString(R.string.is_category_collection), categorycollectionsobj.getBoolean("show"));

                        }
                    }
                    if (settingsObj.has("account")) {
                        JSONObject accountobj = settingsObj.getJSONObject("account");
                        // my_account needs a boolean show; without the block the flag keeps its
                        // earlier value.
                        if (accountobj.has("my_account")) {
                            JSONObject myaccount = accountobj.getJSONObject("my_account");
                            editor.putBoolean(myContext.getString(R.string.pref_is_myaccount), myaccount.getBoolean("show"));

                        }
                        if (accountobj.has("favourites")) {
                            JSONObject favourites = accountobj.getJSONObject("favourites");
                            // isNull is true for both an absent field and a JSON null, so either
                            // removes the key. The stored value is the negation: hide_addtocart
                            // true saves false under account plus the favourites resource key.
                            if (!favourites.isNull("hide_addtocart")) {
                                editor.putBoolean("account" + myContext.getString(R.string.hide_add_to_cart_favourites), !favourites.getBoolean("hide_addtocart"));
                            } else {
                                editor.remove("account" + myContext.getString(R.string.hide_add_to_cart_favourites));
                            }
                            // The wishlist flag is set to true whenever a favourites block
                            // arrives, whatever its contents, and this method never clears it.
                            editor.putBoolean(myContext.getString(R.string.pref_is_wishlist), true);
                            if (!favourites.isNull("delete_after_addtocart")) {
                                editor.putBoolean("delete_after_addtocart", favourites.getBoolean("delete_after_addtocart"));
                            } else {

                                editor.remove("delete_after_addtocart");
                            }
                        }
                        // Native profile is honoured only when both sdk ids are present. A missing
                        // field or a missing id writes false rather than removing the key, so the
                        // key always exists after an account block.
                        if (accountobj.has("is_native_my_profile")) {
                            if (!TextUtils.isEmpty(sdkKey) && !TextUtils.isEmpty(appId)) {
                                editor.putBoolean(myContext.getString(R.string.pref_is_native_my_profile), accountobj.getBoolean("is_native_my_profile"));
                            } else {
                                editor.putBoolean(myContext.getString(R.string.pref_is_native_my_profile), false);

                            }
                        } else {
                            editor.putBoolean(myContext.getString(R.string.pref_is_native_my_profile), false);

                        }
                        if (accountobj.has(myContext.getString(R.string.hide_add_to_cart))) {
                            editor.putBoolean(myContext.getString(R.string.hide_add_to_cart_acc), accountobj.getBoolean(myContext.getString(R.string.hide_add_to_cart)));
                        }

                    }
                    // Each order option is written when present and removed when absent. A missing
                    // my_orders block removes the action, tracking, cancel, reorder and status
                    // keys, but leaves the layout ids and order_details.
                    if (settingsObj.has("my_orders")) {
                        JSONObject myordersobj = settingsObj.getJSONObject("my_orders");
                        if (myordersobj.has("layout_id")) {
                            editor.putString(myContext.getString(R.string.pref_myOrders) + "layout_id", myordersobj.getString("layout_id"));
                        } else {
                            editor.remove(myContext.getString(R.string.pref_myOrders) + "layout_id");
                        }

                        if (myordersobj.has("fallback_layout_id")) {
                            editor.putString(myContext.getString(R.string.pref_myOrders) + "fallback_layout_id", myordersobj.getString("fallback_layout_id"));
                        } else {
                            editor.remove(myContext.getString(R.string.pref_myOrders) + "fallback_layout_id");
                        }

                        // An empty order_details object removes the stored copy. A non-empty one
                        // is stored whole only when it carries integrations; without integrations
                        // the previous copy stays. Inside integrations, each provider string is
                        // kept under the pref_orderDetails prefix.
                        if (myordersobj.has("order_details")) {
                            JSONObject orderObj = myordersobj.getJSONObject("order_details");
                            if (orderObj.length() > 0) {
                                if (orderObj.has("integrations")) {
                                    JSONObject orderDetails = orderObj.getJSONObject("integrations");
                                    if (orderDetails.has("limespot")) {
                                        editor.putString(myContext.getString(R.string.pref_orderDetails) + "LIMESPOT", orderDetails.getString("limespot"));
                                    } else {
                                        editor.remove(myContext.getString(R.string.pref_orderDetails) + "LIMESPOT");
                                    }
                                    if (orderDetails.has("shopify")) {
                                        editor.putString(myContext.getString(R.string.pref_orderDetails) + "shopify_recommendation", orderDetails.getString("shopify"));
                                    }
                                    if (orderDetails.has("nosto")) {
                                        editor.putString(myContext.getString(R.string.pref_orderDetails) + "nosto", orderDetails.getString("nosto"));
                                    } else {
                                        editor.remove(myContext.getString(R.string.pref_orderDetails) + "nosto");
                                    }
                                    editor.putString("order_details", orderObj.toString());
                                }
                            } else {
                                editor.remove("order_details");
                            }
                        }
                        // Arrays are stored as JSON text only when non-empty. An empty array and a
                        // missing key both remove the entry, so readers never see an empty list
                        // stored.
                        if (myordersobj.has("order_actions")) {
                            JSONArray orderActionsArray = myordersobj.getJSONArray("order_actions");
                            if (orderActionsArray.length() > 0) {
                                editor.putString("order_actions", orderActionsArray.toString());

                            } else {
                                editor.remove("order_actions");

                            }

                        } else {
                            editor.remove("order_actions");

                        }
                        //fulfillment_actions
                        if (myordersobj.has("fulfillment_actions")) {
                            JSONArray fulfillmentActionsArray = myordersobj.getJSONArray("fulfillment_actions");
                            if (fulfillmentActionsArray.length() > 0) {
                                editor.putString("fulfillment_actions", fulfillmentActionsArray.toString());

                            } else {
                                editor.remove("fulfillment_actions");

                            }

                        } else {
                            editor.remove("fulfillment_actions");

                        }
                        //tracking
                        if (myordersobj.has("tracking")) {
                            // enabled is required; a tracking block without it throws and ends the
                            // settings parse, although earlier edits are still committed.
                            JSONObject orderTracking = myordersobj.getJSONObject("tracking");
                            if (orderTracking.getBoolean("enabled")) {
                                editor.putString("tracking", orderTracking.toString());
                            } else {
                                editor.remove("tracking");
                            }
                        } else {
                            editor.remove("tracking");
                        }
                        //order_tracking
                        if (myordersobj.has("order_tracking")) {
                            editor.putString("order_tracking", myordersobj.getJSONObject("order_tracking").toString());
                        } else {
                            editor.remove("order_tracking");
                        }
                        // Only a true show is stored. False and absent both remove the key, so
                        // readers should treat a missing key as false. The fulfillment status
                        // below works the same way.
                        if (myordersobj.has("financial_status")) {
                            JSONObject financialStatus = myordersobj.getJSONObject("financial_status");
                            if (financialStatus.has("show") && financialStatus.getBoolean("show")) {
                                editor.putBoolean("order_financialStatus", financialStatus.getBoolean("show"));
                            } else {
                                editor.remove("order_financialStatus");

                            }
                        } else {
                            editor.remove("order_financialStatus");
                        }
                        if (myordersobj.has("fulfillment_status")) {
                            JSONObject fulfillStatus = myordersobj.getJSONObject("fulfillment_status");
                            if (fulfillStatus.has("show") && fulfillStatus.getBoolean("show")) {
                                editor.putBoolean("order_fulfillmentStatus", fulfillStatus.getBoolean("show"));
                            } else {
                                editor.remove("order_fulfillmentStatus");

                            }
                        } else {
                            editor.remove("order_fulfillmentStatus");
                        }
                        if (myordersobj.has("reorder")) {
                            JSONObject reOrderObj = myordersobj.getJSONObject("reorder");
                            // reorder needs a boolean enabled; only true keeps the object.
                            if (reOrderObj.getBoolean("enabled")) {
                                editor.putString("reorder", reOrderObj.toString());
                            } else {
                                editor.remove("reorder");

                            }
                        } else {

                            editor.remove("reorder");

                        }
                        if (myordersobj.has("cancelorder")) {
                            JSONObject cancelOrderObj = myordersobj.getJSONObject("cancelorder");
                            // The cancel block is stored whole when it has enabled, whatever that
                            // value is, so whoever reads it must check enabled.
                            if (cancelOrderObj.has("enabled")) {
                                editor.putString("cancelorder", cancelOrderObj.toString());
                            } else {
                                editor.remove("cancelorder");
                            }
                        } else {
                            editor.remove("cancelorder");
                        }
                    } else {
                        editor.remove("fulfillment_actions");
                        editor.remove("order_actions");
                        editor.remove("tracking");
                        editor.remove("order_tracking");
                        editor.remove("cancelorder");
                        editor.remove("reorder");
                        editor.remove("order_fulfillmentStatus");
                        editor.remove("order_financialStatus");
                    }

                    if (settingsObj.has("cart")) {
                        JSONObject cartObj = settingsObj.getJSONObject("cart");

                        // sync may arrive as an object or as a string holding JSON. On Android,
                        // getString returns the object's JSON text in the first case, and the text
                        // is parsed again, so both forms work. enabled is then required.
                        if (!cartObj.isNull("sync")) {
                            String syncStr = cartObj.getString("sync");
                            JSONObject syncObj = new JSONObject(syncStr);
                            if (syncObj.getBoolean("enabled")) {
                                editor.putString("sync", syncObj.toString());
                            } else {
                                editor.remove("sync");
                            }
                        } else {
                            editor.remove("sync");
                        }
                        if (!cartObj.isNull("has_discounts_on_cart")) {
                            // Both discount and gift-card flags are stored as booleans under
                            // cart_pa keys, and removed when missing or null.
                            editor.putBoolean("cart_pa_has_discounts", cartObj.getBoolean("has_discounts_on_cart"));
                        } else {
                            editor.remove("cart_pa_has_discounts");
                        }
                        // A non-empty array is stored and an empty one removed. A missing field
                        // leaves the old value.
                        if (cartObj.has("excluded_attributes")) {
                            JSONArray array = cartObj.getJSONArray("excluded_attributes");
                            if (array.length() > 0) {
                                editor.putString("excluded_attributes", array.toString());
                            } else {
                                editor.remove("excluded_attributes");
                            }
                        }
                        if (!cartObj.isNull("has_gift_cards")) {
                            editor.putBoolean("cart_pa_has_gift_cards", cartObj.getBoolean("has_gift_cards"));
                        } else {
                            editor.remove("cart_pa_has_gift_cards");
                        }
                        // A missing or null flag writes false instead of removing, so this key
                        // always exists after a cart block.
                        if (!cartObj.isNull("hide_tax_manually_on_cart")) {
                            editor.putBoolean("hide_tax_manually_on_cart", cartObj.getBoolean("hide_tax_manually_on_cart"));
                        } else {
                            editor.putBoolean("hide_tax_manually_on_cart", false);
                        }

                        if (cartObj.has("restricted_action_ids")) {
                            // An empty string removes the entry, as does a missing field. The
                            // stored key is the pref_cart resource value followed by
                            // restricted_action_ids.
                            String restricted_action_ids = cartObj.getString("restricted_action_ids");
                            if (!TextUtils.isEmpty(restricted_action_ids)) {
                                editor.putString(myContext.getString(R.string.pref_cart) + "restricted_action_ids", restricted_action_ids);
                            } else {
                                editor.remove(myContext.getString(R.string.pref_cart) + "restricted_action_ids");

                            }
                        } else {

                            editor.remove(myContext.getString(R.string.pref_cart) + "restricted_action_ids");

                        }
                        //hide_lineitem_cta
                        if (cartObj.has("hide_lineitem_cta")) {
                            // Stored as the string form of whatever the field holds, and removed
                            // when absent.
                            editor.putString("hide_lineitem_cta", cartObj.getString("hide_lineitem_cta"));
                        } else {
                            editor.remove("hide_lineitem_cta");
                        }
                    }

                    if (settingsObj.has("overflow")) {
                        JSONObject overflowObj = settingsObj.getJSONObject("overflow");
                        // contact_us needs label and a boolean show. Both are stored separately,
                        // and the whole object is stored under contactUs.
                        if (overflowObj.has("contact_us")) {
                            JSONObject contactusObj = overflowObj.getJSONObject("contact_us");
                            editor.putString(myContext.getString(R.string.pref_contact_label), contactusObj.getString("label"));
                            editor.putBoolean(myContext.getString(R.string.pref_contact_show), contactusObj.getBoolean("show"));
                            editor.putString("contactUs", contactusObj.toString());
                        }
                        if (overflowObj.has("show_love")) {
                            JSONObject showLoveObj = overflowObj.getJSONObject("show_love");
                            // show_love and info each need label and a boolean show. A missing
                            // block leaves the earlier values.
                            editor.putString(myContext.getString(R.string.pref_appplobal_label), showLoveObj.getString("label"));
                            editor.putBoolean(myContext.getString(R.string.pref_appplobal_show), showLoveObj.getBoolean("show"));
                        }
                        if (overflowObj.has("info")) {
                            JSONObject infoObj = overflowObj.getJSONObject("info");
                            editor.putString(myContext.getString(R.string.pref_info_label), infoObj.getString("label"));
                            editor.putBoolean(myContext.getString(R.string.pref_info_show), infoObj.getBoolean("show"));
                            // The info configuration is saved under the pref_info_show key plus
                            // settings, and hide_pages under the pref_is_more key plus hide_pages.
                            // Readers must build these composite keys in the same way.
                            if (infoObj.has("configuration")) {
                                editor.putString(myContext.getString(R.string.pref_info_show) + "settings", infoObj.getString("configuration"));

                            }
                            if (infoObj.has("hide_pages")) {
                                editor.putString(myContext.getString(R.string.pref_is_more) + "hide_pages", infoObj.getString("hide_pages"));

                            } else {
                                editor.remove(myContext.getString(R.string.pref_is_more) + "hide_pages");

                            }
                        }
                        if (overflowObj.has("more")) {
                            JSONObject moreObj = overflowObj.getJSONObject("more");
                            editor.putString(myContext.getString(R.string.pref_info_label_more), moreObj.getString("label"));
                            editor.putBoolean(myContext.getString(R.string.pref_is_more), moreObj.getBoolean("show"));
                        }

                        if (overflowObj.has("configuration")) {
                            JSONObject configurationObj = overflowObj.getJSONObject("configuration");
                            editor.putString("more_page_configuration", configurationObj.toString());
                        }
                        if (overflowObj.has("webview_type")) {
                            // Stored as a string under the key_webview_type resource key, and
                            // removed when absent.
                            String webviewType = overflowObj.getString("webview_type");
                            editor.putString(myContext.getString(R.string.key_webview_type), webviewType);
                        } else {
                            editor.remove(myContext.getString(R.string.key_webview_type));
                        }
                        if (overflowObj.has("is_native_login")) {
                            // Native login follows the same rule as the other native flags:
                            // honoured only with both sdk ids, and false otherwise.
                            if (!TextUtils.isEmpty(sdkKey) && !TextUtils.isEmpty(appId)) {
                                editor.putBoolean(myContext.getString(R.string.pref_is_native_login), overflowObj.getBoolean("is_native_login"));
                            } else {
                                editor.putBoolean(myContext.getString(R.string.pref_is_native_login), false);

                            }
                        } else {
                            editor.putBoolean(myContext.getString(R.string.pref_is_native_login), false);

                        }

                    }

                    if (settingsObj.has("pdp")) {
                        JSONObject pdpObj = settingsObj.getJSONObject("pdp");
                        if (pdpObj.has("more_info")) {
                            JSONObject moreObj = pdpObj.getJSONObject("more_info");
                            // more_info needs a boolean show.
                            editor.putBoolean(myContext.getString(R.string.pref_pdp_is_more_info), moreObj.getBoolean("show"));
                        }
                        if (pdpObj.has("theme")) {
                            JSONObject imageZoomObj = pdpObj.getJSONObject("theme");
                            if (imageZoomObj.has("image_config")) {
                                JSONObject imageConfig = imageZoomObj.getJSONObject("image_config");
                                // image_zoom_in falls back to 1 when image_config lacks an int
                                // value. A missing theme or image_config leaves the previous
                                // value.
                                try {
                                    editor.putInt("image_zoom_in", imageConfig.getInt("image_zoom_in"));
                                } catch (JSONException ex) {
                                    editor.putInt("image_zoom_in", 1);
                                }
                            }
                        }
                        if (pdpObj.has("cta_type")) {
                            // cta_type must be an object and is stored as JSON text; it is removed
                            // when absent.
                            editor.putString("cta_type", pdpObj.getJSONObject("cta_type").toString());
                        } else {
                            editor.remove("cta_type");
                        }
                        if (pdpObj.has("video_config")) {
                            JSONObject videoConfigObject = pdpObj.getJSONObject("video_config");
                            // The flag is stored as true only when auto_play is true; every other
                            // case removes it.
                            if (videoConfigObject.has("auto_play") && videoConfigObject.getBoolean("auto_play")) {
                                editor.putBoolean("video_config", true);
                            } else {
                                editor.remove("video_config");
                            }
                        } else {
                            editor.remove("video_config");
                        }
                        if (pdpObj.has("shipping_charges")) {
                            JSONObject shippingObj = pdpObj.getJSONObject("shipping_charges");
                            // shipping_charges needs a boolean show and is never removed.
                            editor.putBoolean(myContext.getString(R.string.pref_pdp_shipping_charge), shippingObj.getBoolean("show"));
                        }
                        if (pdpObj.has("is_native_buy_now")) {
                            // Native buy-now is honoured only with both sdk ids; otherwise it is
                            // stored as false.
                            if (!TextUtils.isEmpty(sdkKey) && !TextUtils.isEmpty(appId)) {
                                editor.putBoolean(myContext.getString(R.string.pref_is_native_buy_now), pdpObj.getBoolean("is_native_buy_now"));
                            } else {
                                editor.putBoolean(myContext.getString(R.string.pref_is_native_buy_now), false);
                            }
                        } else {
                            editor.putBoolean(myContext.getString(R.string.pref_is_native_buy_now), false);
                        }
                        if (pdpObj.has("description")) {
                            JSONObject descriptionObject = pdpObj.getJSONObject("description");
                            // The description object is stored whole when present and is never
                            // removed here.
                            editor.putString(myContext.getString(R.string.pref_descripton_text), descriptionObject.toString());
                        }
                        if (pdpObj.has("buy_now")) {
                            JSONObject buynow = pdpObj.getJSONObject("buy_now");
                            if (buynow.has("show")) {
                                // buy_now.show is stored as given; a buy_now block without show
                                // removes the key, and a missing block leaves it.
                                editor.putBoolean(myContext.getString(R.string.pref_pdp_buy_now), buynow.getBoolean("show"));
                            } else {
                                editor.remove(myContext.getString(R.string.pref_pdp_buy_now));
                            }
                        }
                        if (pdpObj.has("restricted_action_ids")) {
                            // Same rule as the cart restriction: an empty or missing value removes
                            // the entry under the pref_pdp prefix.
                            String restricted_action_ids = pdpObj.getString("restricted_action_ids");
                            if (!TextUtils.isEmpty(restricted_action_ids)) {
                                editor.putString(myContext.getString(R.string.pref_pdp) + "restricted_action_ids", restricted_action_ids);
                            } else {
                                editor.remove(myContext.getString(R.string.pref_pdp) + "restricted_action_ids");
                            }
                        } else {
                            editor.remove(myContext.getString(R.string.pref_pdp) + "restricted_action_ids");
                        }
                        //confirmation_popup
                        if (pdpObj.has("confirmation_popup")) {
                            String confirmationPopupObj = pdpObj.getString("confirmation_popup");
                            // Stored as the string form of the field, so an object arrives as its
                            // JSON text.
                            editor.putString(myContext.getString(R.string.pref_pdp) + "confirmation_popup", confirmationPopupObj);
                        } else {
                            editor.remove(myContext.getString(R.string.pref_pdp) + "confirmation_popup");
                        }
                        if (pdpObj.has("metafields")) {
                            JSONObject metaObj = pdpObj.getJSONObject("metafields");
                            // metafields needs a boolean product. The identifiers are written when
                            // present but are not removed when only they are missing.
                            editor.putBoolean(myContext.getString(R.string.pref_pdp) + "metafields", metaObj.getBoolean("product"));
                            if (metaObj.has("metafield")) {
                                editor.putString(myContext.getString(R.string.pref_pdp) + "metafieldIdentifiers", metaObj.getString("metafield"));
                            }
                        } else {
                            editor.remove(myContext.getString(R.string.pref_pdp) + "metafields");
                            editor.remove(myContext.getString(R.string.pref_pdp) + "metafieldIdentifiers");
                        }
                        // Integrations
                        if (pdpObj.has("integrations")) {
                            // Each integration string is stored under the pref_pdp prefix and
                            // removed when absent.
                            JSONObject integration = pdpObj.getJSONObject("integrations");
                            if (integration.has("subscription")) {
                                editor.putString(myContext.getString(R.string.pref_pdp) + "subscription", integration.getString("subscription"));
                            } else {
                                editor.remove(myContext.getString(R.string.pref_pdp) + "subscription");
                            }
                            if (integration.has("nosto")) {
                                editor.putString(myContext.getString(R.string.pref_pdp) + "nosto", integration.getString("nosto"));
                            } else {
                                editor.remove(myContext.getString(R.string.pref_pdp) + "nosto");
                            }
                            if (integration.has("limespot")) {
                                // This integration's value must be a JSON object: it is stored as
                                // text and then read with getJSONObject. Its show flag sets three
                                // static flags at once; when the field is absent, all three are
                                // set to false.
                                editor.putString(myContext.getString(R.string.pref_pdp) + "LIMESPOT", integration.getString("limespot"));
                                // The LimeSpot requests read its API base and on/off state here.
                                JSONObject limeSpot = integration.getJSONObject("limespot");
                                AppConfig.FeatureFlags.apiBaseUrl = limeSpot.optString("base_url");
                                AppConfig.FeatureFlags.limeSpotEnabled = AppConfig.FeatureFlags.limespotEnabled = AppConfig.FeatureFlags.enabled = limeSpot.optBoolean("show");
                            } else {
                                editor.remove(myContext.getString(R.string.pref_pdp) + "LIMESPOT");
                                AppConfig.FeatureFlags.limeSpotEnabled = AppConfig.FeatureFlags.limespotEnabled = AppConfig.FeatureFlags.enabled = false;
                            }
                            if (integration.has("scripts")) {
                                editor.putString(myContext.getString(R.string.pref_pdp) + "scripts", integration.getString("scripts"));
                            } else {
                                editor.remove(myContext.getString(R.string.pref_pdp) + "scripts");
                            }
                            if (integration.has("size_chart")) {
                                editor.putString(myContext.getString(R.string.pref_pdp) + "size_chart", integration.getString("size_chart"));
                            } else {
                                editor.remove(myContext.getString(R.string.pref_pdp) + "size_chart");
                            }

                            if (integration.has("below_description")) {
                                editor.putString(myContext.getString(R.string.pref_pdp) + "below_description", integration.getString("below_description"));
                            } else {
                                editor.remove(myContext.getString(R.string.pref_pdp) + "below_description");
                            }
                            if (integration.has("below_images")) {
                                editor.putString(myContext.getString(R.string.pref_pdp) + "below_images", integration.getString("below_images"));
                            } else {
                                editor.remove(myContext.getString(R.string.pref_pdp) + "below_images");
                            }
                            if (integration.has("below_options")) {
                                editor.putString(myContext.getString(R.string.pref_pdp) + "below_options", integration.getString("below_options"));
                            } else {
                                editor.remove(myContext.getString(R.string.pref_pdp) + "below_options");
                            }
                            if (integration.has("below_image_gallery")) {
                                editor.putString(myContext.getString(R.string.pref_pdp) + "below_image_gallery", integration.getString("below_image_gallery"));
                            } else {
                                editor.remove(myContext.getString(R.string.pref_pdp) + "below_image_gallery");
                            }
                            if (integration.has("quantity_selector")) {
                                editor.putString(myContext.getString(R.string.pref_pdp) + "quantity_selector", integration.getString("quantity_selector"));
                            } else {
                                editor.remove(myContext.getString(R.string.pref_pdp) + "quantity_selector");
                            }
                            if (integration.has("reviews")) {
                                // The raw reviews string is saved even when it is not valid JSON,
                                // because parse errors are swallowed. The base URL goes under
                                // AppConfig.ReviewsConfig.baseUrlKey only when show is true; a
                                // review config switched off keeps any base URL stored earlier.
                                String reviewData = integration.getString("reviews");
                                try {
                                    JSONObject reviewObject = new JSONObject(reviewData);
                                    if (!reviewObject.isNull("show") && reviewObject.getBoolean("show")) {
                                        String reviewRoot = reviewObject.getString("base_url");
                                        editor.putString(AppConfig.ReviewsConfig.baseUrlKey, reviewRoot);
                                    }
                                } catch (Exception ex) {

                                }
                                editor.putString(myContext.getString(R.string.pref_pdp) + "reviews", reviewData);
                            } else {
                                editor.remove(myContext.getString(R.string.pref_pdp) + "reviews");
                            }
                        }
                        if (pdpObj.has("image_config")) {

                            JSONObject imageConfigObject = pdpObj.getJSONObject("image_config");
                            // Only the product entry of image_config is kept. A null or missing
                            // entry removes it.
                            if (!imageConfigObject.isNull("product")) {
                                JSONObject productImageConfig = imageConfigObject.getJSONObject("product");
                                editor.putString(myContext.getString(R.string.pref_pdp) + "image_config", productImageConfig.toString());
                            } else {

                                editor.remove(myContext.getString(R.string.pref_pdp) + "image_config");
                            }

                        } else {
                            editor.remove(myContext.getString(R.string.pref_pdp) + "image_config");
                        }
                        if (pdpObj.has("theme")) {
                            JSONObject theme = pdpObj.getJSONObject("theme");
                            // An empty theme object removes the stored copy, as does a missing
                            // one.
                            if (theme != null && theme.length() > 0) {
                                editor.putString(myContext.getString(R.string.pref_pdp) + "theme", theme.toString());
                            } else {
                                editor.remove(myContext.getString(R.string.pref_pdp) + "theme");
                            }
                        } else {
                            editor.remove(myContext.getString(R.string.pref_pdp) + "theme");
                        }
                        // Both a null or missing colour and an empty string remove the key.
                        if (!pdpObj.isNull("page_indicator_color")) {
                            String indicatorColor = pdpObj.getString("page_indicator_color");
                            if (!TextUtils.isEmpty(indicatorColor)) {
                                editor.putString(myContext.getString(R.string.page_indicator_human_name), indicatorColor);
                            } else {
                                editor.remove(myContext.getString(R.string.page_indicator_human_name));
                            }

                        } else {
                            editor.remove(myContext.getString(R.string.page_indicator_human_name));
                        }
                        if (pdpObj.has(myContext.getString(R.string.hide_add_to_cart))) {
                            // The pdp hide-add-to-cart value is stored under hide_add_to_cart_pdp.
                            editor.putBoolean(myContext.getString(R.string.hide_add_to_cart_pdp), pdpObj.getBoolean(myContext.getString(R.string.hide_add_to_cart)));
                        }
                        if (pdpObj.has("related_products")) {
                            // related_products is stored whole when present and is never removed.
                            editor.putString("related_products", pdpObj.getJSONObject("related_products").toString());
                        }
                        //promotional_banners starts
                        if (pdpObj.has("promotional_banners")) {
                            JSONObject promotional_baners = pdpObj.getJSONObject("promotional_banners");
                            // show is required. Only a true show keeps the banner object under the
                            // pref_pdp prefix plus promo.
                            if (promotional_baners.getBoolean("show")) {
                                editor.putString(myContext.getString(R.string.pref_pdp) + "promo", promotional_baners.toString());
                            } else {
                                editor.remove(myContext.getString(R.string.pref_pdp) + "promo");
                            }
                        } else {
                            editor.remove(myContext.getString(R.string.pref_pdp) + "promo");
                        }
                        //promotional_banners ends
                        //is_transparent_bg starts
                        if (pdpObj.has("is_transparent_bg")) {
                            // Stored only when present; a missing field keeps the earlier value.
                            editor.putBoolean(myContext.getString(R.string.pref_pdp) + "is_transparent_bg", pdpObj.getBoolean("is_transparent_bg"));
                        }
                        //is_transparent_bg ends
                    }

                    if (settingsObj.has("plp")) {
                        JSONObject plpObj = settingsObj.getJSONObject("plp");
                        if (plpObj.has("sorting")) {
                            JSONArray sortingArray = plpObj.getJSONArray("sorting");
                            // This commit writes this key and every pending edit from earlier
                            // sections synchronously. A missing sorting array stores an empty
                            // string instead of removing the key.
                            editor.putString("sorting", sortingArray.toString()).commit();
                        } else {
                            editor.putString("sorting", "").commit();
                        }
                        if (plpObj.has("filters")) {
                            JSONObject filterObj = plpObj.getJSONObject("filters");
                            // filter_version follows filters.layout_id.
                            if (filterObj.has("layout_id")) {
                                editor.putString("filter_version", filterObj.getString("layout_id"));
                            } else {

                                editor.remove("filter_version");
                            }

                            if (filterObj.has("dynamic_filters_exclude")) {
                                String show = filterObj.getString("dynamic_filters_exclude");
                                editor.putString(myContext.getString(R.string.pref_plp_filter_exclude), show);

                            } else {
                                editor.remove(myContext.getString(R.string.pref_plp_filter_exclude));

                            }

                            // The filter flag, the collections key and the integrations are
                            // written only when show exists; a missing show leaves all three as
                            // they were. A missing filters block removes only the flag.
                            if (filterObj.has("show")) {
                                boolean show = filterObj.getBoolean("show");
                                editor.putBoolean(myContext.getString(R.string.pref_is_plp_filter), show);

                                if (filterObj.has("collections_key")) {
                                    String value = filterObj.getString("collections_key");
                                    editor.putString(myContext.getString(R.string.collection_kay), value);
                                }

                                if (filterObj.has("integrations")) {
                                    JSONObject integrationsObj = filterObj.getJSONObject("integrations");
                                    editor.putString(myContext.getString(R.string.pref_filters) +
                                            myContext.getString(R.string.integrations_human_name), integrationsObj.toString());

                                }

                            }
                        } else {
                            editor.remove(myContext.getString(R.string.pref_is_plp_filter));
                        }
                        if (plpObj.has("promotional_banners")) {
                            JSONObject promotional_baners = plpObj.getJSONObject("promotional_banners");
                            // show is required; only true keeps the plp banner object.
                            if (promotional_baners.getBoolean("show")) {
                                editor.putString(myContext.getString(R.string.pref_plp) + "promo", promotional_baners.toString());
                            } else {
                                editor.remove(myContext.getString(R.string.pref_plp) + "promo");
                            }
                        } else {
                            editor.remove(myContext.getString(R.string.pref_plp) + "promo");
                        }
                        if (plpObj.has(myContext.getString(R.string.hide_add_to_cart))) {
                            editor.putBoolean(myContext.getString(R.string.hide_add_to_cart_plp), plpObj.getBoolean(myContext.getString(R.string.hide_add_to_cart)));
                        }
                        if (plpObj.has("sorting_layout_id")) {
                            // sorting_layout_id is removed when absent.
                            editor.putString("sorting_layout_id", plpObj.getString("sorting_layout_id"));
                        } else {
                            editor.remove("sorting_layout_id");
                        }
                        if (plpObj.has("sort_filter")) {
                            JSONObject sort_filter = plpObj.getJSONObject("sort_filter");
                            // position and layout_id are stored under those unprefixed keys. A
                            // missing sort_filter leaves both unchanged.
                            if (sort_filter != null) {
                                if (sort_filter.has("position")) {
                                    editor.putString("position", sort_filter.getString("position"));
                                } else {
                                    editor.remove("position");
                                }
                                if (sort_filter.has("layout_id")) {
                                    editor.putString("layout_id", sort_filter.getString("layout_id"));
                                } else {
                                    editor.remove("layout_id");
                                }
                            }
                        }
                        if (plpObj.has(myContext.getString(R.string.filter_kay))) {
                            // The plp value of the filter_kay field goes under
                            // filter_kay_human_name.
                            editor.putString(myContext.getString(R.string.filter_kay_human_name), plpObj.getString(myContext.getString(R.string.filter_kay)));
                        }
                        if (plpObj.has("settings")) {
                            // plp settings are stored as the string form of the field under the
                            // pref_plp prefix.
                            editor.putString(myContext.getString(R.string.pref_plp) + "settings", plpObj.getString("settings"));
                        }
                        if (plpObj.has("settings")) {
                            editor.putString(myContext.getString(R.string.pref_plp) + "settings", plpObj.getString("settings"));
                        }
                        //is_transparent_bg starts
                        if (plpObj.has("is_transparent_bg")) {
                            // Same presence-only rule as the pdp transparent background flag.
                            editor.putBoolean(myContext.getString(R.string.pref_plp) + "is_transparent_bg", plpObj.getBoolean("is_transparent_bg"));
                        }
                    }

                    if (!settingsObj.isNull("user_addresses")) {
                        // The user_addresses object is stored whole and is never removed here.
                        JSONObject userAddressObj = settingsObj.getJSONObject("user_addresses");
                        editor.putString(myContext.getString(R.string.pref_user_addresses), userAddressObj.toString());
                    }

                    if (!settingsObj.isNull("search")) {
                        // Reads the search block using the same resource field names as the other
                        // screens, but stores the values under search-specific keys.
                        JSONObject userAddressObj = settingsObj.getJSONObject("search");
                        if (userAddressObj.has(myContext.getString(R.string.hide_add_to_cart))) {
                            editor.putBoolean(myContext.getString(R.string.key_search_show), userAddressObj.getBoolean(myContext.getString(R.string.hide_add_to_cart)));
                        }
                        if (userAddressObj.has(myContext.getString(R.string.filter_kay))) {
                            editor.putString(myContext.getString(R.string.key_search_label), userAddressObj.getString(myContext.getString(R.string.filter_kay)));
                        }
                        // The auto-clear field name and the stored key are the same resource
                        // string.
                        if (userAddressObj.has(myContext.getString(R.string.search_auto_clear))) {
                            editor.putBoolean(myContext.getString(R.string.search_auto_clear), userAddressObj.getBoolean(myContext.getString(R.string.search_auto_clear)));
                        }
                        if (userAddressObj.has(myContext.getString(R.string.integrations_human_name))) {
                            editor.putString(myContext.getString(R.string.integrations_human_name) + myContext.getString(R.string.search), userAddressObj.getString(myContext.getString(R.string.integrations_human_name)));
                        } else {
                            editor.remove(myContext.getString(R.string.integrations_human_name) + myContext.getString(R.string.search));
                        }
                        if (userAddressObj.has("layout_id")) {
                            editor.putString(myContext.getString(R.string.integrations_human_name) + myContext.getString(R.string.search) + "layout_id", userAddressObj.getString("layout_id"));
                        } else {
                            editor.remove(myContext.getString(R.string.integrations_human_name) + myContext.getString(R.string.search) + "layout_id");
                        }
                        if (userAddressObj.has("display_feature")) {
                            // display_feature must carry app_feature_id, which is stored under the
                            // search resource key plus app_feature_id.
                            JSONObject displayObj = userAddressObj.getJSONObject("display_feature");
                            editor.putString(myContext.getString(R.string.search) + "app_feature_id", displayObj.getString("app_feature_id"));
                        } else {
                            editor.remove(myContext.getString(R.string.search) + "app_feature_id");
                        }
                        if (userAddressObj.has("filters")) {
                            JSONObject filter = userAddressObj.getJSONObject("filters");

                            // Search filters copy the plp pattern under a search prefix. Without
                            // show, both the flag and the integrations are removed; without the
                            // filters block, only the flag is removed.
                            if (filter.has("show")) {
                                boolean filter_status = filter.getBoolean("show");
                                editor.putBoolean(myContext.getString(R.string.search) + myContext.getString(R.string.pref_is_plp_filter), filter_status);

                                if (filter.has("integrations")) {
                                    JSONObject integrationsObj = filter.getJSONObject("integrations");
                                    editor.putString(myContext.getString(R.string.search) + myContext.getString(R.string.pref_filters) +
                                            myContext.getString(R.string.integrations_human_name), integrationsObj.toString());

                                }

                            } else {
                                editor.remove(myContext.getString(R.string.search) + myContext.getString(R.string.pref_is_plp_filter));
                                editor.remove(myContext.getString(R.string.search) + myContext.getString(R.string.pref_filters) +
                                        myContext.getString(R.string.integrations_human_name));

                            }

                        } else {
                            editor.remove(myContext.getString(R.string.search) + myContext.getString(R.string.pref_is_plp_filter));
                        }
                        if (userAddressObj.has("sorting")) {
                            // Search sorting is stored as the field's string form under
                            // search_sort_search.
                            editor.putString("search_sort_search", userAddressObj.getString("sorting"));
                        } else {
                            editor.remove("search_sort_search");
                        }
                    }

                    if (settingsObj.has("login_register")) {
                        JSONObject loginRegisterObj = settingsObj.getJSONObject("login_register");
                        // The terms, privacy and form values are stored when present and removed
                        // when absent.
                        if (loginRegisterObj.has("tos_url")) {
                            editor.putString(myContext.getString(R.string.pref_tos_url), loginRegisterObj.getString("tos_url"));
                        } else {
                            editor.remove(myContext.getString(R.string.pref_tos_url));
                        }
                        if (loginRegisterObj.has("privacy_url")) {
                            editor.putString(myContext.getString(R.string.pref_privacy_url), loginRegisterObj.getString("privacy_url"));
                        } else {
                            editor.remove(myContext.getString(R.string.pref_privacy_url));
                        }
                        if (loginRegisterObj.has("form")) {
                            editor.putString(myContext.getString(R.string.pref_form), loginRegisterObj.getString("form"));
                        } else {
                            editor.remove(myContext.getString(R.string.pref_form));
                        }
                        if (loginRegisterObj.has("multipass")) {
                            JSONObject multipass = loginRegisterObj.getJSONObject("multipass");
                            // The secret_key value is kept only when multipass exists, has enabled
                            // set to true, and has a non-null secret_key. Every other case removes
                            // it, so switching multipass off in the settings drops the stored
                            // value on the next call.
                            if (multipass.has("enabled") && multipass.getBoolean("enabled")) {
                                if (!multipass.isNull("secret_key")) {
                                    editor.putString("m-p-sct_ky", multipass.getString("secret_key"));
                                } else {
                                    editor.remove("m-p-sct_ky");
                                }
                            } else {
                                editor.remove("m-p-sct_ky");
                            }
                        } else {
                            editor.remove("m-p-sct_ky");
                        }
                        if (loginRegisterObj.has("login")) {
                            // Login, register and guest strings are stored under the
                            // login_register resource key joined to each option's key.
                            editor.putString(myContext.getString(R.string.login_register) + myContext.getString(R.string.login_human_name), loginRegisterObj.getString("login"));
                        } else {
                            editor.remove(myContext.getString(R.string.login_register) + myContext.getString(R.string.login_human_name));
                        }
                        if (loginRegisterObj.has("register")) {
                            editor.putString(myContext.getString(R.string.login_register) + myContext.getString(R.string.pref_register), loginRegisterObj.getString("register"));
                        } else {
                            editor.remove(myContext.getString(R.string.login_register) + myContext.getString(R.string.pref_register));
                        }
                        if (loginRegisterObj.has("guest_login")) {
                            editor.putString(myContext.getString(R.string.login_register) + myContext.getString(R.string.pref_guest_login), loginRegisterObj.getString("guest_login"));
                        } else {
                            editor.remove(myContext.getString(R.string.login_register) + myContext.getString(R.string.pref_guest_login));
                        }

                        if (loginRegisterObj.has(myContext.getString(R.string.integrations_human_name))) {
                            editor.putString(myContext.getString(R.string.integrations_human_name) + myContext.getString(R.string.login_human_name), loginRegisterObj.getString(myContext.getString(R.string.integrations_human_name)));
                        } else {
                            editor.remove(myContext.getString(R.string.integrations_human_name) + myContext.getString(R.string.login_human_name));
                        }
                        if (loginRegisterObj.has("restricted_action_ids")) {
                            String restricted_action_ids = loginRegisterObj.getString("restricted_action_ids");
                            if (!TextUtils.isEmpty(restricted_action_ids)) {
                                // Unlike the cart and pdp versions, this restriction is stored
                                // under the bare restricted_action_ids key with no prefix.
                                editor.putString("restricted_action_ids", restricted_action_ids);
                            } else {
                                editor.remove("restricted_action_ids");
                            }
                        } else {
                            editor.remove("restricted_action_ids");
                        }
                    }

                    if (settingsObj.has("checkout")) {
                        JSONObject checkoutObject = settingsObj.getJSONObject("checkout");
                        if (checkoutObject.has("payment_options")) {
                            JSONArray array = checkoutObject.getJSONArray("payment_options");
                            // payment_options must be an array. It is stored as text and never
                            // removed.
                            editor.putString(myContext.getString(R.string.pref_payment_options), array.toString());
                        }
                        if (checkoutObject.has("layout_id")) {
                            // layout_id goes into the static ApiCredentials.checkoutLayoutId, not
                            // into preferences, so it lasts only for the process and is not
                            // cleared when absent.
                            ApiCredentials.checkoutLayoutId = checkoutObject.getString("layout_id");
                        }
                        if (checkoutObject.has("url_param")) {
                            JSONArray checkoutUrlParams = checkoutObject.getJSONArray("url_param");
                            editor.putString("checkout_url_param", checkoutUrlParams.toString());
                        } else {
                            editor.remove("checkout_url_param");
                        }
                        if (checkoutObject.has("webview_checkout_loader_config")) {
                            // The loader config is stored under the pref_checkout key joined to
                            // the login_register key.
                            editor.putString(myContext.getString(R.string.pref_checkout) + myContext.getString(R.string.login_register), checkoutObject.getString("webview_checkout_loader_config"));
                        } else {
                            editor.remove(myContext.getString(R.string.pref_checkout) + myContext.getString(R.string.login_register));
                        }
                        if (checkoutObject.has("integrations")) {
                            JSONObject integration = checkoutObject.getJSONObject("integrations");
                            if (integration.has("nosto")) {
                                editor.putString(myContext.getString(R.string.pref_checkout) + "nosto", integration.getString("nosto"));
                            } else {
                                editor.remove(myContext.getString(R.string.pref_checkout) + "nosto");
                            }
                        }
                        if (checkoutObject.has("webview_checkout_redirect_to_payment_complete_url_based")) {
                            // The redirect flag needs a boolean value and is removed when absent.
                            editor.putBoolean("webview_checkout_redirect_to_payment_complete_url_based", checkoutObject.getBoolean("webview_checkout_redirect_to_payment_complete_url_based"));
                        } else {
                            editor.remove("webview_checkout_redirect_to_payment_complete_url_based");
                        }
                        if (!checkoutObject.isNull("has_discounts")) {
                            // The discount flag is stored as plobal_has_discounts and removed when
                            // null or missing.
                            editor.putBoolean("plobal_has_discounts", checkoutObject.getBoolean("has_discounts"));
                        } else {
                            editor.remove("plobal_has_discounts");
                        }

                        if (checkoutObject.has("shipping") && !checkoutObject.isNull("shipping")) {
                            JSONObject shippingObject = checkoutObject.getJSONObject("shipping");
                            // view_type is removed when shipping or view_type is null or missing.
                            if (!shippingObject.isNull("view_type")) {
                                editor.putString("shipping_view_type", shippingObject.getString("view_type"));
                            } else {
                                editor.remove("shipping_view_type");
                            }
                        } else {
                            editor.remove("shipping_view_type");
                        }
                        if (checkoutObject.has("integrations")) {
                            JSONObject injectedJS = checkoutObject.getJSONObject("integrations");

                            // Stores the raw scripts value under the pref_checkout prefix. A
                            // missing scripts field removes it, but a missing integrations block
                            // leaves it.
                            if (injectedJS.has("scripts")) {
                                editor.putString(myContext.getString(R.string.pref_checkout) + "scripts", injectedJS.getString("scripts"));

                            } else {
                                editor.remove(myContext.getString(R.string.pref_checkout) + "scripts");
                            }
                        }
                        // Reads scripts again, this time as an object. Only the first js entry
                        // counts, and its url is stored when show is true. When that entry is
                        // missing, hidden or has no url, the earlier checkout_injected_js value
                        // stays. Scripts given as a plain string make getJSONObject throw and end
                        // the settings parse.
                        if (checkoutObject.has("integrations")) {
                            JSONObject injectedJS = checkoutObject.getJSONObject("integrations");

                            if (injectedJS.has("scripts")) {
                                JSONObject script = injectedJS.getJSONObject("scripts");
                                if (script.has("js")) {
                                    JSONArray scriptArray = script.getJSONArray("js");
                                    if (scriptArray.length() > 0) {
                                        JSONObject scriptObj = scriptArray.getJSONObject(0);
                                        if (scriptObj.has("show") && scriptObj.getBoolean("show")) {
                                            if (scriptObj.has("url")) {
                                                editor.putString(myContext.getString(R.string.pref_checkout) + "checkout_injected_js", scriptObj.getString("url"));
                                            }
                                        }
                                    }
                                }
                            } else {
                                editor.remove(myContext.getString(R.string.pref_checkout) + "checkout_injected_js");
                            }
                        }
                        if (checkoutObject.has("is_native_checkout")) {
                            // Native checkout is honoured only with both sdk ids; otherwise it is
                            // stored as false.
                            if (!TextUtils.isEmpty(sdkKey) && !TextUtils.isEmpty(appId)) {
                                editor.putBoolean(myContext.getString(R.string.pref_is_native_checkout), checkoutObject.getBoolean("is_native_checkout"));
                            } else {
                                editor.putBoolean(myContext.getString(R.string.pref_is_native_checkout), false);
                            }
                        } else {
                            editor.putBoolean(myContext.getString(R.string.pref_is_native_checkout), false);
                        }
                        if (checkoutObject.has("web_checkout")) {
                            // web_checkout counts only when both sdk ids are set and layout_id
                            // equals version_1, ignoring case; then its enabled flag is stored.
                            // For example, layout_id VERSION_1 with enabled true stores true,
                            // while version_2 stores false. layout_id itself is required.
                            if (!TextUtils.isEmpty(sdkKey) && !TextUtils.isEmpty(appId)) {
                                JSONObject webCheckout = checkoutObject.getJSONObject("web_checkout");
                                String layoutid = webCheckout.getString("layout_id");
                                if (layoutid.equalsIgnoreCase("version_1")) {
                                    editor.putBoolean(myContext.getString(R.string.pref_is_web_checkout), webCheckout.getBoolean("enabled"));
                                } else {
                                    editor.putBoolean(myContext.getString(R.string.pref_is_web_checkout), false);
                                }
                            } else {
                                editor.putBoolean(myContext.getString(R.string.pref_is_web_checkout), false);
                            }
                        } else {
                            editor.putBoolean(myContext.getString(R.string.pref_is_web_checkout), false);
                        }
                        if (checkoutObject.has("show_track_order")) {
                            if (!TextUtils.isEmpty(sdkKey) && !TextUtils.isEmpty(appId)) {
                                // Track order follows the native-flag rule: false unless both sdk
                                // ids are set and the field is present.
                                editor.putBoolean(myContext.getString(R.string.pref_is_track_order), checkoutObject.getBoolean("show_track_order"));
                            } else {
                                editor.putBoolean(myContext.getString(R.string.pref_is_track_order), false);

                            }
                        } else {
                            editor.putBoolean(myContext.getString(R.string.pref_is_track_order), false);

                        }
                        // The coupon code is written only when non-null and is never removed, so
                        // an older code stays when the server stops sending it.
                        if (!checkoutObject.isNull(myContext.getString(R.string.coupon_code))) {
                            editor.putString(myContext.getString(R.string.coupon_code), checkoutObject.getString(myContext.getString(R.string.coupon_code)));
                        }
                        if (checkoutObject.has(myContext.getString(R.string.key_paf))) {
                            editor.putString(myContext.getString(R.string.key_paf), checkoutObject.getString(myContext.getString(R.string.key_paf)));
                        } else {
                            editor.remove(myContext.getString(R.string.key_paf));
                        }
                        if (checkoutObject.has("shipping") && !checkoutObject.isNull("shipping")) {
                            JSONObject car_shipping = checkoutObject.getJSONObject("shipping");
                            // default_selected is stored as a string and removed when null or
                            // missing.
                            if (!car_shipping.isNull("default_selected")) {
                                editor.putString(myContext.getString(R.string.key_default_shipping_selected), car_shipping.getString("default_selected"));

                            } else {
                                editor.remove(myContext.getString(R.string.key_default_shipping_selected));

                            }
                        } else {
                            editor.remove(myContext.getString(R.string.key_default_shipping_selected));

                        }
                        if (checkoutObject.has("payment_success")) {
                            JSONObject payment_success = checkoutObject.getJSONObject("payment_success");
                            // The payment_success object is stored whole only when it has
                            // integrations. Each provider string inside is stored under the
                            // pref_checkout prefix or removed.
                            if (payment_success.has("integrations")) {
                                JSONObject integrations = payment_success.getJSONObject("integrations");
                                if (integrations.has("limespot")) {
                                    editor.putString(myContext.getString(R.string.pref_checkout) + "LIMESPOT", integrations.getString("limespot"));
                                } else {
                                    editor.remove(myContext.getString(R.string.pref_checkout) + "LIMESPOT");
                                }
                                if (integrations.has("shopify")) {
                                    editor.putString(myContext.getString(R.string.pref_checkout) + "shopify_recommendation", integrations.getString("shopify"));
                                } else {
                                    editor.remove(myContext.getString(R.string.pref_checkout) + "shopify_recommendation");
                                }
                                if (integrations.has("nosto")) {
                                    editor.putString(myContext.getString(R.string.pref_checkout) + "nosto", integrations.getString("nosto"));
                                } else {
                                    editor.remove(myContext.getString(R.string.pref_checkout) + "nosto");
                                }
                                editor.putString("payment_success", payment_success.toString());
                            }
                            if (payment_success.has("layout_id")) {
                                editor.putString("payment_successlayout_id", payment_success.getString("layout_id"));
                            } else {
                                editor.remove("payment_successlayout_id");
                            }
                        }
                    }
                    if (settingsObj.has("currency")) {
                        JSONObject currencySection = settingsObj.getJSONObject("currency");
                        boolean multiCurrency = false;
                        boolean isInternationalMulti = false;
                        // Works out the multi-currency flags. For example, enabled true with a
                        // non-empty currencies list stores the list and true. Enabled true with an
                        // empty list turns the flag false, unless internationalization is true,
                        // which fetches currencies and forces it true. A null currencies field
                        // keeps the flag true without writing a list. Enabled false writes false
                        // and leaves the international flag untouched.
                        if (currencySection.has("multi_currency")) {
                            JSONObject multiCurrencySection = currencySection.getJSONObject("multi_currency");
                            if (!multiCurrencySection.isNull("enabled")) {
                                multiCurrency = multiCurrencySection.getBoolean("enabled");
                                if (!multiCurrencySection.isNull("internationalization")) {
                                    isInternationalMulti = multiCurrencySection.getBoolean("internationalization");
                                }
                                if (multiCurrency) {
                                    JSONArray currencyArray = new JSONArray();
                                    if (!multiCurrencySection.isNull("currencies")) {
                                        currencyArray = multiCurrencySection.getJSONArray("currencies");
                                        if (currencyArray.length() > 0) {
                                            editor.putString(myContext.getString(R.string.currency_list), currencyArray.toString());
                                        } else {
                                            multiCurrency = false;
                                        }

                                    }
                                    if (isInternationalMulti) {
                                        // The presenter receives the currencies text, which may be
                                        // an empty array, and the required default_currency; a
                                        // missing default_currency throws and ends the settings
                                        // parse.
                                        MultiCurrencyPresenter presenter = new MultiCurrencyPresenter(currencyArray.toString(),
                                                myContext, multiCurrencySection.getString("default_currency"));
                                        presenter.fetchMultiCurrencies();
                                        multiCurrency = true;

                                    }
                                    editor.putBoolean(myContext.getString(R.string.pref_is_international_multi_currency), isInternationalMulti);
                                }
                                editor.putBoolean(myContext.getString(R.string.pref_is_multi_currency), multiCurrency);
                            } else {
                                editor.putBoolean(myContext.getString(R.string.pref_is_multi_currency), false);
                            }
                        } else {
                            editor.putBoolean(myContext.getString(R.string.pref_is_multi_currency), false);
                        }
                    }
                    if (!settingsObj.isNull("integrations")) {
                        JSONObject integrationSettings = settingsObj.getJSONObject("integrations");
                        if (!integrationSettings.isNull("videoplayer")) {
                            JSONObject videoPlayer = integrationSettings.getJSONObject("videoplayer");
                            // enabled is required; only true keeps the shoppable video flag.
                            if (videoPlayer.getBoolean("enabled")) {
                                editor.putBoolean(myContext.getString(R.string.pref_is_shoppable_video), videoPlayer.getBoolean("enabled"));
                            } else {
                                editor.remove(myContext.getString(R.string.pref_is_shoppable_video));
                            }
                        } else {
                            editor.remove(myContext.getString(R.string.pref_is_shoppable_video));
                        }

                        if (!integrationSettings.isNull("scripts")) {
                            JSONObject scriptsObject = integrationSettings.getJSONObject("scripts");
                            if (!scriptsObject.isNull("pdp_webviews")) {

                                // Webview lists are handed to downloadContain, which fetches and
                                // caches each shown entry's content in the background, before the
                                // list itself is stored here.
                                JSONArray webviews = scriptsObject.getJSONArray("pdp_webviews");
                                downloadContain("pdp_webviews", webviews);
                                editor.putString(myContext.getString(R.string.pref_pdp) + "stored_webiew", webviews.toString());
                            } else {
                                editor.remove(myContext.getString(R.string.pref_pdp) + "stored_webiew");
                            }
                            if (!scriptsObject.isNull("cart_webviews")) {

                                JSONArray webviews = scriptsObject.getJSONArray("cart_webviews");
                                downloadContain("cart_webviews", webviews);
                                editor.putString(myContext.getString(R.string.pref_cart) + "cart_webviews", webviews.toString());
                            } else {
                                editor.remove(myContext.getString(R.string.pref_cart) + "cart_webviews");
                            }
                        } else {
                            editor.remove(myContext.getString(R.string.pref_cart) + "cart_webviews");
                            editor.remove(myContext.getString(R.string.pref_pdp) + "stored_webiew");
                        }
                        if (!integrationSettings.isNull("variant_image_automator")) {
                            final JSONObject variantImageAutomatorObj = integrationSettings.getJSONObject("variant_image_automator");
                            // Subscribing starts the config fetch on an io thread. All callbacks
                            // are empty, so the outcome depends only on getConfig itself, and the
                            // settings object is stored whatever the fetch returns.
                            if (variantImageAutomatorObj.getBoolean("enabled")) {
                                VariantImageAutomatorPresenter imageAutomatorPresenter = new VariantImageAutomatorPresenter(myContext, variantImageAutomatorObj);
                                imageAutomatorPresenter.getConfig().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<ConfigModel>() {
                                    @Override
                                    public void onNext(ConfigModel buyerModel) {

                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                                editor.putString("variant_image_automator", variantImageAutomatorObj.toString());
                            } else {
                                editor.remove("variant_image_automator");
                            }
                        } else {
                            editor.remove("variant_image_automator");
                        }
                        if (!integrationSettings.isNull("variant_swatch_king")) {
                            final JSONObject swatchKingObj = integrationSettings.getJSONObject("variant_swatch_king");
                            // Same pattern as the image automator. When disabled or absent, both
                            // the settings key and its config key are removed.
                            if (swatchKingObj.getBoolean("enabled")) {
                                VariantSwatchKingPresenter swatchKingPresenter = new VariantSwatchKingPresenter(myContext, swatchKingObj);
                                swatchKingPresenter.getConfig().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<ConfigModel>() {

                                    @Override
                                    public void onNext(ConfigModel configModel) {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        editor.remove("variant_swatch_king");
                                        editor.remove("variant_swatch_king_config");
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });

                                editor.putString("variant_swatch_king", swatchKingObj.toString());
                            } else {
                                editor.remove("variant_swatch_king");
                                editor.remove("variant_swatch_king_config");
                            }
                        } else {
                            editor.remove("variant_swatch_king");
                            editor.remove("variant_swatch_king_config");

                        }
                        if (!integrationSettings.isNull("cart_sync")) {
                            JSONObject cartSyncObject = integrationSettings.getJSONObject("cart_sync");
                            // optBoolean treats a missing enable_v2 as false. Switching on needs
                            // both token and base_url; if either is empty, the cart-sync flag is
                            // left as it was. The static token and base URL are set before
                            // initCartSync runs.
                            if (cartSyncObject.optBoolean("enable_v2")) {
                                String token = "";
                                String baseUrl = "";
                                if (!cartSyncObject.isNull("token")) {
                                    token = cartSyncObject.getString("token");
                                }
                                if (!cartSyncObject.isNull("base_url")) {
                                    baseUrl = cartSyncObject.getString("base_url");
                                }
                                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(baseUrl)) {
                                    AppConfig.ProgressFlags.setCartSyncEnabled(true);
                                    AppConfig.ProgressFlags.token = token;
                                    AppConfig.ProgressFlags.baseUrl = baseUrl;
                                    initCartSync();
                                }
                            } else {
                                AppConfig.ProgressFlags.setCartSyncEnabled(false);

                            }
                        } else {
                            AppConfig.ProgressFlags.setCartSyncEnabled(false);

                        }
                        //live streaming v2
                        if (!integrationSettings.isNull("livestreaming")) {
                            JSONObject lsVal = integrationSettings.getJSONObject("livestreaming");
                            // enabled is required. When it is true, the flag and the full object
                            // are stored under separate keys.
                            if (lsVal.getBoolean("enabled")) {
                                editor.putBoolean("livestreaming", lsVal.getBoolean("enabled"));
                                editor.putString("livestreamingextra_details", lsVal.toString());
                            } else {
                                editor.remove("livestreaming");
                            }
                        } else {
                            editor.remove("livestreaming");
                        }
                        if (integrationSettings.has("reviews")) {
                            String reviewData = integrationSettings.getString("reviews");
                            try {
                                JSONObject reviewObject = new JSONObject(reviewData);
                                // The reviews string must parse as JSON with show true to be
                                // stored. A parse error is swallowed and leaves the previous
                                // value.
                                if (!reviewObject.isNull("show") && reviewObject.getBoolean("show")) {
                                    editor.putString(myContext.getString(R.string.integrations_human_name) + "reviews", reviewData);
                                } else {
                                    editor.remove(myContext.getString(R.string.integrations_human_name) + "reviews");
                                }
                            } catch (Exception ex) {

                            }
                        } else {
                            editor.remove(myContext.getString(R.string.integrations_human_name) + "reviews");
                        }
                        //Floating widget
                        if (!integrationSettings.isNull("floating_widget")) {
                            JSONObject floatingWidgetObj = integrationSettings.getJSONObject("floating_widget");
                            // show is required. When it is false, an explicit false is stored,
                            // while an absent block removes the key.
                            if (floatingWidgetObj.getBoolean("show")) {
                                editor.putBoolean("floating_widget_enabled", floatingWidgetObj.getBoolean("show"));
                                editor.putString("floating_widget_enabledextra_details", floatingWidgetObj.toString());
                            } else {
                                editor.putBoolean("floating_widget_enabled", false);
                                editor.remove("floating_widget_enabledextra_details");
                            }
                        } else {
                            editor.remove("floating_widget_enabled");
                            editor.remove("floating_widget_enabledextra_details");
                        }


                        // The recommendation service's token (RelatedProductsRequest sends it).
                        if (!integrationSettings.isNull("nosto")) {
                            // optString returns an empty string when the token field is missing,
                            // which replaces any earlier value. A null or missing block leaves the
                            // static token as it was.
                            AppConfig.ApiTokens.TOKEN_PARAM = integrationSettings.getJSONObject("nosto").optString("token");
                        }
                        if (!integrationSettings.isNull("wishlist")) {
                            JSONObject wishlist = integrationSettings.getJSONObject("wishlist");
                            if (!wishlist.isNull("swym")) {
                                JSONObject swym = wishlist.getJSONObject("swym");
                                if (swym.getBoolean("enabled")) {
                                    // apply queues every pending edit for an asynchronous write
                                    // and marks the wishlist as enabled with this provider.
                                    editor.putString("swym", swym.toString()).apply();
                                    AppConfig.SessionState.wishlistEnabled = true;
                                    AppConfig.SessionState.wishlistProvider = "swym";
                                    // The v3 flag sets both useNewWishlist and swymV3Enabled. When
                                    // the field is absent, both keep their earlier values.
                                    if (swym.has("swym_v3_enabled")) {
                                        AppConfig.SessionState.useNewWishlist = AppConfig.SessionState.swymV3Enabled = swym.optBoolean("swym_v3_enabled", false);
                                    }
                                    // During startup the wishlist manager is not initialised here.
                                    // Otherwise the customer is first restored from the
                                    // user-details file, so the manager chosen by the v3 flag
                                    // starts with it.
                                    if (!onStartUp) {
                                        initializeCustomerObject();
                                        if (AppConfig.SessionState.swymV3Enabled) {
                                            WishlistManager.INSTANCE.initWishlist(myContext);
                                        } else {
                                            LegacyWishlistManager.INSTANCE.initWishlist(myContext);
                                        }
                                    }

                                } else {
                                    AppConfig.SessionState.wishlistEnabled = false;
                                    editor.remove("swym").apply();

                                }
                            } else {
                                AppConfig.SessionState.wishlistEnabled = false;
                                editor.remove("swym").apply();

                            }
                        } else {
                            AppConfig.SessionState.wishlistEnabled = false;
                            editor.remove("swym").apply();

                        }
                    }
                    if (settingsObj.has("global")) {
                        JSONObject globalObj = settingsObj.getJSONObject("global");
                        if (globalObj.has("haptic_feedback")) {
                            // These global writes are chained with apply or commit, so each one
                            // also flushes everything queued earlier.
                            editor.putBoolean("haptic_feedback", globalObj.getBoolean("haptic_feedback")).apply();
                        }

                        if (globalObj.has("promo_products")) {
                            JSONObject promo_products = globalObj.getJSONObject("promo_products");
                            // promo_products and shop_the_look are kept whole only when enabled is
                            // true; otherwise, or when absent, they are removed.
                            if (promo_products.has("enabled") && promo_products.getBoolean("enabled")) {
                                editor.putString("promo_products", promo_products.toString()).commit();
                            } else {
                                editor.remove("promo_products").commit();
                            }
                        } else {
                            editor.remove("promo_products").commit();
                        }

                        if (globalObj.has("shop_the_look")) {

                            JSONObject shop_the_look = globalObj.getJSONObject("shop_the_look");
                            if (shop_the_look.has("enabled") && shop_the_look.getBoolean("enabled")) {
                                editor.putString("shop_the_look", shop_the_look.toString()).commit();
                            } else {
                                editor.remove("shop_the_look").commit();
                            }
                        } else {
                            editor.remove("shop_the_look").commit();
                        }

                        // The field's presence alone stores true, whatever its value. Its absence
                        // does not clear an earlier true.
                        if (globalObj.has("showDefaultVariantOnly")) {
                            editor.putBoolean("show_default_variant_only", true);
                        }

                        if (globalObj.has("variant_config")) {
                            // A non-empty string must parse as JSON with a boolean enabled.
                            // Enabled true keeps the parsed object in AppConfig.variantConfig;
                            // every other case sets it to null. Invalid JSON throws and ends the
                            // settings parse.
                            String variant_config = globalObj.getString("variant_config");
                            if (!TextUtils.isEmpty(variant_config)) {
                                JSONObject variantJson = new JSONObject(variant_config);
                                if (variantJson.getBoolean("enabled")) {
                                    AppConfig.variantConfig = variantJson;
                                } else {
                                    AppConfig.variantConfig = null;
                                }
                            } else {
                                AppConfig.variantConfig = null;
                            }
                        } else {
                            AppConfig.variantConfig = null;
                        }
                        if (globalObj.has("product.image.sticker")) {
                            // The dotted field name is read literally and stored under
                            // product_image_sticker.
                            editor.putString("product_image_sticker", globalObj.getString("product.image.sticker"));
                        } else {
                            editor.remove("product_image_sticker");
                        }

                        if (!globalObj.isNull("product_listing")) {
                            JSONObject product_listing = globalObj.getJSONObject("product_listing");
                            // Product listing integrations are stored under the global prefix; a
                            // null product_listing leaves the old value.
                            if (product_listing.has("integrations")) {
                                JSONObject integrations = product_listing.getJSONObject("integrations");
                                editor.putString("global" + myContext.getString(R.string.pref_plp) + myContext.getString(R.string.integrations_human_name), integrations.toString());
                            } else {
                                editor.remove("global" + myContext.getString(R.string.pref_plp) + myContext.getString(R.string.integrations_human_name));
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Reports the failure without rethrowing, so the commit below still runs with
                    // everything put before the failing step.
                    new ErrorReportTask(myContext, ex, AppConfig.appModel.getApp_id(), "", getClass().getSimpleName()).execute();
                }
                // Synchronous commit of everything the editor still holds, reached even after a
                // settings failure.
                editor.commit();
            }
            // Runs only when the required top-level fields parsed, after the settings commit.
            SDKUtility.getInstance(myContext).initializeBuyClient();
        } catch (Exception ex) {
            new ErrorReportTask(myContext, ex, AppConfig.appModel.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }

    /**
     * Rebuilds SDKUtility's customer from the stored Gson JSON, only when the user is logged in
     * and none is in memory. An empty stored value leaves it null.
     */
    private void initializeCustomerObject() {
        if (IsUserLoggedIn() && SDKUtility.getCustomer() == null) {
            String json = getUserDetailsByKey(Utility.CUSTOMEROBJECT);
            if (!TextUtils.isEmpty(json)) {
                Gson gson = new Gson();
                SDKUtility.setCustomer(gson.fromJson(json, Customer.class));
            }
        }
    }

    /**
     * Reads the user-details file on each call. Only a present, non-empty ID counts as logged in.
     */
    public boolean IsUserLoggedIn() {
        SharedPreferences sharedPreferences2 = myContext.getSharedPreferences(
                USER_BASIC_DETAILS, Context.MODE_PRIVATE);
        return sharedPreferences2.contains(ID) && !TextUtils.isEmpty(sharedPreferences2.getString(ID, ""));
    }

    /**
     * False until a settings.sdk_cache block with enabled has been stored.
     */
    public boolean isSDKCacheEnable() {
        return sharedPreferences.getBoolean("sdk_cache", false);
    }

    public String getApp_api_key() {
        return sharedPreferences.getString("app_api_key", "");
    }

    public String get_Sdk_api_key() {
        return sharedPreferences.getString("sdk_api_key", "");
    }

    public String get_Sdk_App_ID() {
        return sharedPreferences.getString("sdk_app_id", "");
    }

    public String getApp_token() {
        return sharedPreferences.getString("app_token", "");
    }

    /**
     * This class never writes mobile_api_key, mobile_channel_id or shop_domain, so these return
     * empty unless the file already holds them.
     */
    public String getMobile_api_key() {
        return sharedPreferences.getString("mobile_api_key", "");
    }

    public String getMobile_channel_id() {
        return sharedPreferences.getString("mobile_channel_id", "");
    }

    public String getShop_name() {
        return sharedPreferences.getString("shop_name", "");
    }

    public String getShop_url() {
        return sharedPreferences.getString("shop_url", "");
    }

    public String getShopDomain() {
        return sharedPreferences.getString("shop_domain", "");
    }

    public String getProxy_url() {
        return sharedPreferences.getString("proxy_url", "");
    }

    public String getURL(int type) {
        String url = null;
        switch (type) {
            case 1:
                url = LibConstants.URL.SMART_COLLECTION_URL;
                break;
            case 3:
                url = LibConstants.URL.PRODUCT_URL;
                break;
            case 6:
                url = LibConstants.URL.CUSTOM_COLLECTION_URL;
                break;
            case 9:
                url = LibConstants.URL.SHOP_JSON_URL;
                break;
            case 10:
                url = LibConstants.URL.PAGE_URL;
                break;
            case 11:
                url = LibConstants.URL.PRODUCT_ALL_URL;
                break;
            case 12:
                url = LibConstants.URL.POLICIES_URL;
                break;
            case 15:
                url = getProxy_url() + "?func=getNavigationLinks";
                break;
            case 16:
                url = getProxy_url() + "?func=getProductsListing&categories_url=";
                break;
            case 18:
                url = LibConstants.URL.PRODUCT_ALL_URL;
                break;
            case 19:
                url = getProxy_url() + "?func=getHomePageResources";
                break;
            case 20:
                url = getProxy_url() + "?func=getPages&auth=";
                break;
            case 21:
                url = getProxy_url() + "?func=getPaginatedProductsByCollection&collection=featured_mobile_products";
                break;

            case 22:
                url = getProxy_url() + "?func=getCustomerAccountSetting";
                break;
            case 23:
                url = getProxy_url() + "?func=getNavigationLinks&app=preview";
                break;
            case 24:
                url = LibConstants.URL.COUNTRY_LIST_URL;
                break;
            case 26:
                url = LibConstants.URL.CHECKOUT_ADMIN_URL;
                break;
            case 27:
                return "https://" + AppConfig.appModel.getMyshopify_domain()
                        + "/admin/products/<product_id>/metafields.json";
            case 28:
                return "https://" + AppConfig.appModel.getMyshopify_domain()
                        + "/admin/collections/<id>/metafields.json";
        }
        return "https://" + getShop_url() + url;
    }

    public String getAllCountriesResponse() {
        String allCountries;
        // Returns the cached countries text from the main file, or an empty string when nothing
        // was cached by setAllCountriesResponse.
        allCountries = sharedPreferences.getString(myContext.getResources().getString(R.string.key_all_countries), "");
        return allCountries;
    }

    public void setAllCountriesResponse(String allCountries) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stores the countries response with a synchronous commit, under the same resource key the
        // getter reads.
        editor.putString(myContext.getResources().getString(R.string.key_all_countries), allCountries);
        editor.commit();
    }

    /**
     * Defaults to true when the key is absent. A key stored with a non-boolean type makes
     * getBoolean throw ClassCastException, which is caught and also returns true.
     */
    public boolean showOutOfStockProducts(String key) {
        try {
            boolean showProducts = sharedPreferences.getBoolean(key, true);
            return showProducts;
        } catch (Exception ignored) {
        }
        return true;
    }


    /**
     * Returns an empty string for a missing key. It reads the same user-details file as
     * getKeyValuePair.
     */
    public String getUserDetailsByKey(String key) {
        SharedPreferences sharedPreferences2 = myContext.getSharedPreferences(
                USER_BASIC_DETAILS, Context.MODE_PRIVATE);
        if (sharedPreferences2.contains(key)) {
            return sharedPreferences2.getString(key, "");
        } else {
            return "";
        }
    }

    /**
     * Same file and behaviour as storeKeyValuePair: one synchronous commit, with failures reported
     * rather than thrown.
     */
    public void storeUserDetailsByKeyValuePair(String key, String value) {
        try {
            SharedPreferences sharedPreferences2 = myContext.getSharedPreferences(USER_BASIC_DETAILS,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences2.edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Exception ex) {
            new ErrorReportTask(myContext, ex, AppConfig.appModel.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Stores half the remaining token lifetime in days. The day count from now to token.expiresAt
     * comes from getDateDiff and is cast to int, then halved with integer division, so 29 days
     * gives 14 and 1 day gives 0. A null token throws inside the try and is reported.
     */
    public void storeRenewDays(Customer.CustomerAccessToken token) {
        try {
            final Calendar c_expire = Calendar.getInstance();
            Date todayDate = c_expire.getTime(); // get the current date
            int totalDifferenceInDays = (int) CartLineDetailsParser.getDateDiff(todayDate, token.expiresAt, TimeUnit.DAYS);
            int halfDays = totalDifferenceInDays / 2;
            String renew_days = String.valueOf(halfDays);
            AppLog.log(TAG, "Token renewal days : " + totalDifferenceInDays);
            AppLog.log(TAG, "Token renewal half days : " + renew_days);
            storeUserDetailsByKeyValuePair(RENEW_DAYS, renew_days);
        } catch (Exception ex) {
            new ErrorReportTask(myContext, ex, AppConfig.appModel.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Returns the products reordered to follow a comma-separated id list. For example, order 3,1,9
     * with products 1 and 3 gives [3, 1]; the unmatched 9 is skipped, and products missing from
     * the order are dropped. Ids are compared exactly and not trimmed, so " 1" does not match "1".
     * A repeated id adds the same model twice. Each id takes the first matching product.
     */
    public ArrayList<ProductModel> sortProductsByIds(String order, ArrayList<ProductModel> list) {
        String ids[] = order.split(",");
        ArrayList<ProductModel> temp = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            for (int j = 0; j < list.size(); j++) {
                ProductModel model = list.get(j);
                if (model.getProduct_id().equals(ids[i])) {
                    temp.add(model);
                    break;
                }
            }
        }
        return temp;
    }

    /**
     * Caches content for each shown webview entry under the key module + id + version, for example
     * pdp_webviews + 12 + v2 gives pdp_webviews12v2. Entries with version v0 are skipped. An entry
     * with show false has its cache removed. A key already holding content is not fetched again.
     * Per-entry errors, such as a missing show or link, are swallowed and the loop continues.
     */
    private void downloadContain(String module, JSONArray list) {
        if (list == null || list.length() <= 0) {
            return;
        }
        // A separate editor from storeEcomm's, committed from the download callbacks, so these
        // writes do not wait for storeEcomm's commit.
        final SharedPreferences.Editor mainEditor = sharedPreferences.edit();
        for (int i = 0; i < list.length(); i++) {
            try {
                JSONObject jsonObject = list.getJSONObject(i);
                String version = "";
                if (!jsonObject.isNull("version")) {
                    version = jsonObject.getString("version");
                }
                if (version.equalsIgnoreCase("v0")) {
                    continue;
                }
                if (jsonObject.getBoolean("show")) {
                    String id = "";
                    if (jsonObject.has("id")) {
                        id = jsonObject.getString("id");
                    }
                    // An entry is fetched only when its cache key is empty, so a changed link for
                    // the same id and version reuses the old content until the version or id
                    // changes.
                    String isAvailabe = sharedPreferences.getString(module + id + version, "");
                    if (TextUtils.isEmpty(isAvailabe)) {
                        String link = jsonObject.getString("link");
                        final String finalId = id;
                        final String finalVersion = version;
                        // The download is asynchronous: storeEcomm continues and commits before
                        // the response arrives, and onNext then writes and commits the response
                        // text under the composed key.
                        new ApiRequestHandler(myContext.getApplicationContext(), link).fetchData().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new DisposableObserver<String>() {
                            @Override
                            public void onComplete() {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onNext(String apiResponse) {
                                try {
                                    mainEditor.putString(module + finalId + finalVersion, apiResponse);
                                    mainEditor.commit();
                                } catch (Exception ex) {
                                }
                            }
                        });
                    }
                } else {
                    String id = "";
                    if (jsonObject.has("id")) {
                        id = jsonObject.getString("id");
                    }
                    mainEditor.remove(module + id + version);
                    mainEditor.commit();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Returns the first variant whose id matches, ignoring case. It returns null for a null list
     * or no match; a null variant_id with a non-empty list throws NullPointerException.
     */
    public Variant getVariantByVariantId(String variant_id, ArrayList<Variant> variant_list) {
        if (variant_list != null) {
            for (int i = 0; i < variant_list.size(); i++) {
                if (variant_id.equalsIgnoreCase(variant_list.get(i).getVariants_Id())) {
                    return variant_list.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Turns notifications on only when the analytics tracker reports a plugin registered under the
     * id 31, then fires the count request on an io thread with empty callbacks. Without that
     * plugin the static flag is set to false. Any exception is swallowed, so storeEcomm carries
     * on.
     */
    private void pullNotificationsRequest() {
        try {
            if (AnalyticsTracker.getInstance(myContext).getPlugin("31") != null) {
                AppConfig.notificationsEnabled = true;
                ApiRequestHandler apiRequestHandler = new ApiRequestHandler(myContext.getApplicationContext(), "");
                apiRequestHandler.fetchNotificationCount().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new DisposableObserver<ConfigModel>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ConfigModel buyerModel) {
                    }

                });

            } else {
                AppConfig.notificationsEnabled = false;
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Hashes the text with SHA-256, turns the 32-byte digest into 64 upper-case hex characters,
     * then Base64-encodes those characters with NO_WRAP, which gives 88 characters ending in ==.
     * getBytes uses the platform default charset. If SHA-256 is unavailable, the input is returned
     * unchanged.
     */
    public String getSHA256_Base64(String StringThumpbrint) {
        try {
            String text = StringThumpbrint;
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(text.getBytes());
            byte[] digest = md.digest();
            String Upher = bytesToHexUpperString(digest);
            String basesix = android.util.Base64.encodeToString(Upher.getBytes(), android.util.Base64.NO_WRAP);
            StringThumpbrint = basesix;
            return basesix;

        } catch (NoSuchAlgorithmException e) {
        }
        return StringThumpbrint;
    }

    /**
     * Each byte becomes two hex digits. For example, byte 0xAB gives v = 171, so v >>> 4 = 10
     * picks 'a' and v & 0x0F = 11 picks 'b', and toUpperCase turns this into AB. Masking with 0xFF
     * makes a negative byte such as -1 become 255, giving FF rather than a negative index.
     */
    public String bytesToHexUpperString(byte[] bytes) {
        final char[] hexArray = "0123456789abcdef".toCharArray();

        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }

        return new String(hexChars).toUpperCase();

    }

    /**
     * Starts a cart metafield fetch only for a logged-in user whose customer is already in memory;
     * otherwise nothing is scheduled.
     */
    private void initCartSync() {
        if (IsUserLoggedIn() && SDKUtility.getCustomer() != null) {


            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one; without it the constructor throws inside storeEcomm's try.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // After a 2000 ms delay, a CartFetcher tagged init fetches metafields on
                        // an io thread. Errors are only printed, and a successful response is
                        // ignored here.
                        CartFetcher cartFetcher = new CartFetcher(myContext, "init");
                        cartFetcher.fetchMetafields().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(String response) {

                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onComplete() {

                            }
                        });

                    } catch (Exception ex) {
                    }
                }
            }, 2000);
        }
    }



}
