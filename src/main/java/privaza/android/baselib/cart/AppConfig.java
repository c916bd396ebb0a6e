/*
 * Process-wide static configuration and session state shared by all screens. A single AppInfo
 * object carries the settings parsed from the init config, and about twenty static aliases all
 * point to it, so there is one copy under whatever name it is read. Nested static classes hold
 * feature switches and preference-key constants, and subclasses that add nothing reach the same
 * static fields as their superclasses. Every value here lives in memory only, starting from the
 * defaults shown.
 */
package privaza.android.baselib.cart;

import android.graphics.Typeface;

import org.json.JSONObject;

import java.util.ArrayList;

import privaza.android.baselib.model.CurrencyModel;
import privaza.android.baselib.model.ImageConfigModel;

/**
 * The app's global configuration and session state. The app's settings are one AppInfo object,
 * filled from the init config and reached under the many names the callers use; the nested
 * holders keep the per-feature flags and the preference keys.
 */
public class AppConfig {

    /**
     * The only AppInfo. Every alias below points to it, so a write through one name is read
     * through all of them.
     */
    public static final AppInfo instance = new AppInfo();
    public static final AppInfo appModel = instance, appInfo = instance, appDetails = instance,
            appConfig = instance, appSettings = instance, settings = instance, config = instance,
            current = instance, clientBasicInfo = instance, storeDetails = instance, shop = instance,
            shopConfig = instance, appData = instance, themeSettings = instance,
            currencySettings = instance, localeSettings = instance, languageSettings = instance,
            displayConfig = instance, storeConfig = instance, ThemeConfig = instance;

    /** The product page's variant display config of the init config, or null. */
    public static JSONObject variantConfig;
    public static int notificationCount;
    public static boolean notificationsEnabled;
    /** The app's font; null for the system font. */
    public static Typeface appTypeface, appFont, errorColor, errorStyle, errorSpanStyle, textStyle;
    public static boolean isBuyNow, isFromBuyNow;
    public static String applied_coupon_code = "", couponCode = "";
    public static String checkoutRequestData, checkoutId, checkoutUrl;
    public static boolean checkoutCompleted;
    /**
     * Paging state for localImages, with the page starting at 1 rather than 0.
     */
    public static int localImagePage = 1, localImageCount;
    /**
     * Final only fixes the reference; the contents are shared and changed in place by their users.
     */
    public static final ArrayList<Object> localImages = new ArrayList<>();
    public static final ArrayList<Object> cartLineItems = new ArrayList<>();
    public static final TaskState taskState = new TaskState();
    public static final String DIAL_CODE_LIST = "DIAL_CODE_LIST";
    public static final String livestreaming_last_modified = "livestreaming_last_modified";

    /** The app's settings; the fields carry the names of the init config's keys. */
    public static class AppInfo {
        public String app_id, app_key, name, myshopify_domain, menu_type, customer_account, android_pay_key;
        /**
         * currency_format is the {{...}} money format that the money helpers read. currency is
         * compared case-insensitively with a chosen currency code.
         */
        public String currency, currency_format, store_currency_original_format;
        public String shippingCurrency, shippingCountryCode, shippingCurrencyCode, shippingCurrencyDecimal;
        /**
         * enabled is the language switch that AnalyticsTracker.isMultiLanguageEnabled reads
         * through the languageSettings alias.
         */
        public boolean preview_app, deep_linking_enable, useAppLocale, enabled;
        public ImageConfigModel imageConfigModel;
        /**
         * Null means checkout amounts use the store currency.
         */
        public CurrencyModel selectedCurrency;
        public Language selectedLanguage;
        public MenuTheme menuThemeModel;
        /**
         * Created up front, unlike the other models, so theme-colour reads find an object and fall
         * back only on bad colour text.
         */
        public HeaderTheme headerThemeModel = new HeaderTheme();
        public JSONObject gridConfigJsonObject, priceConfigJsonObject, percentageConfigJsonObject, originalPriceConfigJsonObject;

        /**
         * Getter and setter names keep the init config keys' underscores, as in getApp_id for
         * app_id.
         */
        public String getApp_id() { return app_id; }
        public String getApp_key() { return app_key; }
        public String getName() { return name; }
        public String getMyshopify_domain() { return myshopify_domain; }
        public String getMenu_type() { return menu_type; }
        public String getCustomer_account() { return customer_account; }
        public String getAndroid_pay_key() { return android_pay_key; }
        public String getCurrency() { return currency; }
        public void setCurrency_format(String currency_format) { this.currency_format = currency_format; }
        public String getStore_currency_original_format() { return store_currency_original_format; }
        public void setShippingCurrency(String shippingCurrency) { this.shippingCurrency = shippingCurrency; }
        public boolean is_preview_app() { return preview_app; }
        public boolean is_deep_linking_enable() { return deep_linking_enable; }
        public ImageConfigModel getImageConfigModel() { return imageConfigModel; }
        public CurrencyModel getSelectedCurrency() { return selectedCurrency; }
        public void setSelectedCurrency(CurrencyModel selectedCurrency) { this.selectedCurrency = selectedCurrency; }
        public Language getSelectedLanguage() { return selectedLanguage; }
        public MenuTheme getMenuThemeModel() { return menuThemeModel; }
    }

    public static class Language {
        public String country_code;

        public String getCountry_code() { return country_code; }
    }

    public static class MenuTheme {
        public boolean drawer, show_search_on_top;

        public boolean getDrawer() { return drawer; }
        public boolean isShow_search_on_top() { return show_search_on_top; }
    }

    public static class HeaderTheme {
        public String bg_color, text_color, icon_color;
    }

    public static class TaskState {
        public boolean isPending;
    }

    /** Cart sync: on/off (read under four names), the sync server and its token. */
    public static class ProgressFlags {
        /**
         * Four names for one switch. setCartSyncEnabled keeps them equal, while a direct write to
         * one leaves the others as they were.
         */
        public static boolean cartSyncEnabled, enabled, isCartSyncEnabled, isEnabled;
        public static String token, baseUrl;
        public static boolean cartSyncDone, cartOutOfSync, skipCartUpdate;
        public static final String cartSyncKey = "cart_syncversion";
        /** The cart item saved while a sync runs (Gson JSON). */
        public static final String pendingCartItemKey = Keys.cartKey;

        public static void setCartSyncEnabled(boolean on) {
            cartSyncEnabled = enabled = isCartSyncEnabled = isEnabled = on;
        }
    }

    /**
     * Static fields are shared with the superclass, so CartSync.enabled and ProgressFlags.enabled
     * are the same variable.
     */
    public static class CartSync extends ProgressFlags {
    }

    /**
     * Another name for the same static flags.
     */
    public static class CartSyncSettings extends ProgressFlags {
    }

    public static class Keys {
        public static final String cartKey = "cart_sync_pending_item";
    }

    /** LimeSpot recommendations. */
    public static class FeatureFlags {
        public static String contextId, apiBaseUrl, containerGuid, integrationPartyGuid;
        public static boolean isAuthenticated, isAuthenticationFailed, limeSpotEnabled, limespotEnabled, enabled;
    }

    /**
     * The subclass adds nothing; its static fields are the superclass's.
     */
    public static class LimeSpot extends FeatureFlags {
    }

    public static class KlaviyoFlags {
        public static boolean enabled;
    }

    /**
     * The subclass adds nothing; Klaviyo.enabled is KlaviyoFlags.enabled.
     */
    public static class Klaviyo extends KlaviyoFlags {
    }

    public static class Flags {
        public static boolean languageEnabled;
    }

    public static class SessionState {
        public static boolean wishlistEnabled, useNewWishlist, swymV3Enabled;
        public static String wishlistProvider;
    }

    public static class WishListConfig {
        public static boolean loginRequired;
    }

    public static class PriceDisplay {
        public static boolean isEnabled;
    }

    public static class ReviewsConfig {
        public static final String baseUrlKey = "review_base_url";
    }

    public static class PrefKeys {
        /**
         * Same text as ReviewsConfig.baseUrlKey, so both constants reach one preference entry.
         */
        public static final String REVIEW_URL_KEY = ReviewsConfig.baseUrlKey;
    }

    /** Authorization header value of the recommendations (Nosto) API. */
    public static class ApiTokens {
        public static String TOKEN_PARAM = "";
    }
}
