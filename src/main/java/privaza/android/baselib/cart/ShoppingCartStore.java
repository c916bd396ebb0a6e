/*
 * Keeps the cart, the directly bought item, addresses, wishlist (inherited), banners and the inbox
 * style in memory for one application instance. getInstance hands out one shared store tied to the
 * application context and builds a fresh, empty store when that context changes. Setters replace
 * or copy lists as noted per method, and clear empties the cart and drops the directly bought item
 * together. The map and JSON helpers convert custom attributes both ways with string values.
 */
package privaza.android.baselib.cart;

import android.content.Context;

import com.clevertap.android.sdk.CTInboxStyleConfig;
import com.clevertap.android.sdk.CleverTapAPI;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.ShoppingCartItem;

/**
 * The app's in-memory store: the cart lines, the item being bought directly (the current cart
 * item, also called the buy-now item), the customer's addresses, the wishlist, the home banners
 * and the CleverTap inbox style; plus conversions of custom attributes between maps and JSON.
 */
public class ShoppingCartStore extends WishListHelper {
    private static ShoppingCartStore instance;
    /**
     * Application context, set by getInstance; a store made with the public constructor keeps it
     * null, which getSavedCart checks for.
     */
    private Context context;
    /**
     * Can become null through setCartItems(null); clearCartItems and hasActiveCart test for that.
     */
    private ArrayList<ShoppingCartItem> cartItems = new ArrayList<>();
    /**
     * Shared by getCurrentCartItem, getCartItem, getBuyNowItem and buyNowItem, which all return
     * this one field.
     */
    private ShoppingCartItem currentCartItem;
    private final ArrayList<AddressModel> addresses = new ArrayList<>();
    private final ArrayList<BannerModel> bannerFeatures = new ArrayList<>();
    private final ArrayList<BannerModel> promoFeatures = new ArrayList<>();
    private CTInboxStyleConfig inboxStyleConfig;

    public ShoppingCartStore() {
    }

    /** The store of the running application (a new application starts with a new store). */
    public static synchronized ShoppingCartStore getInstance(Context context) {
        // Compared by identity: when the application context differs from the stored one, a new
        // empty store replaces the old, dropping its cart, addresses, wishlist and banners.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ShoppingCartStore();
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public static CleverTapAPI getCleverTapInstance(Context context) {
        return CleverTapAPI.getDefaultInstance(context);
    }

    public static CleverTapAPI getCleverTap(Context context) {
        return getCleverTapInstance(context);
    }

    public ArrayList<ShoppingCartItem> getCartItems() {
        return cartItems;
    }

    public void setCartItems(ArrayList<ShoppingCartItem> cartItems) {
        // Keeps the caller's list itself, null included; later changes to that list show in the
        // store.
        this.cartItems = cartItems;
    }

    public void updateCartItems(ArrayList<ShoppingCartItem> items) {
        // Unlike setCartItems, null becomes an empty list, so getCartItems never returns null
        // after this call.
        cartItems = items == null ? new ArrayList<ShoppingCartItem>() : items;
    }

    public void clearCartItems() {
        if (cartItems != null) {
            // Empties the list in place, so any caller holding the list from getCartItems sees it
            // empty too.
            cartItems.clear();
        }
    }

    public boolean hasActiveCart() {
        // False both for a null list and an empty one.
        return cartItems != null && !cartItems.isEmpty();
    }

    public ShoppingCartItem getCurrentCartItem() {
        return currentCartItem;
    }

    public void setCurrentCartItem(ShoppingCartItem item) {
        currentCartItem = item;
    }

    public ShoppingCartItem getCartItem() {
        return currentCartItem;
    }

    public ShoppingCartItem getBuyNowItem() {
        return currentCartItem;
    }

    public ShoppingCartItem buyNowItem() {
        return currentCartItem;
    }

    /** The cart item saved while a cart sync runs (JSON), or null. */
    public String getSavedCart() {
        // Reads the preference file named after the package, under AppConfig.Keys.cartKey; null
        // when that key is absent or the store has no context.
        return context == null ? null : context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getString(AppConfig.Keys.cartKey, null);
    }

    public void saveAddresses(List<AddressModel> list) {
        // Copies the entries into the store's own list; null leaves the addresses empty.
        addresses.clear();
        if (list != null) {
            addresses.addAll(list);
        }
    }

    public ArrayList<BannerModel> getBannerFeatures() {
        // Returns the live list, so callers fill or change the banners in place.
        return bannerFeatures;
    }

    public ArrayList<BannerModel> getPromoFeatures() {
        return promoFeatures;
    }

    public void setInboxStyleConfig(CTInboxStyleConfig config) {
        inboxStyleConfig = config;
    }

    /** Empties the cart and drops the item being bought directly. */
    public void clear() {
        clearCartItems();
        // The cart list object is kept, only emptied, while the direct-buy item is dropped.
        currentCartItem = null;
    }

    public JSONObject mapToJson(Map<String, String> map) {
        JSONObject json = new JSONObject();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                try {
                    // An entry that put rejects is skipped, and the remaining entries are still
                    // added.
                    json.put(entry.getKey(), entry.getValue());
                } catch (Exception ignored) {
                }
            }
        }
        return json;
    }

    public JSONObject toJson(Map<String, String> map) {
        return mapToJson(map);
    }

    public JSONObject toJsonObject(Map<String, String> map) {
        return mapToJson(map);
    }

    /**
     * Each value becomes text through optString, and the LinkedHashMap keeps the order in which
     * keys() yields them; a null JSON object gives an empty map.
     */
    public LinkedHashMap<String, String> jsonToMap(JSONObject json) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
        }
        return map;
    }

    public LinkedHashMap<String, String> toAttributeMap(JSONObject json) {
        return jsonToMap(json);
    }
}
