package beltanex.android.app.background;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import beltanex.android.app.R;
import ecommerce.plobalapps.shopify.account.FilterLoader;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.catalog.CategoryFilterHandler;
import ecommerce.privaza.shopify.common.GetConfigHandler;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.database.ShopifyDbHelper;
import ecommerce.privaza.shopify.remote.ProductLoader;
import ecommerce.privaza.shopify.wishlist.WishlistManager;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.cart.AppConfig;
import privaza.android.baselib.cart.ShoppingCartStore;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.SortItems;
import privaza.android.baselib.model.WishListItem;
import privaza.android.baselib.model.integrations.WishListOperations;

/**
 * The product list's requests to the background service, each answered to the screen's Messenger
 * with the same code and REQUEST_STATUS:
 * 10 wishlist: TAG "add" toggles the product ("wish_list", optional "VARIANT") in the wishlist,
 * the Swym list when it is on, else the device's table; TAG "list" fetches the list again.
 * 12 sort options: "avail_soting_type_list", from the config's "sorting".
 * 33 filter list (a "categorymodel" is given): TAG "list" and "list", from the collection's
 * Storefront filters with the shopify_filters integration, else from the maker's filter API (or
 * the integration's URL).
 * 34 TAG "product": the list settings "filter" and "show_default_variant_only".
 * 59 TAG "LIMESPOT": a LimeSpot product list ("product_list"); activity logs get no answer.
 */
public final class CatalogRequests {
    private static final String TAG = "CatalogRequests";

    private CatalogRequests() {
    }

    /** Handles the request when it is one of the product list's; false when it is not. */
    public static boolean handle(Context context, int what, Bundle data, Messenger replyTo) {
        Context app = context.getApplicationContext();
        switch (what) {
            case 10:
                if (data.containsKey(app.getString(R.string.wish_list))
                        || app.getString(R.string.list).equals(data.getString("TAG"))) {
                    wishlist(app, data, replyTo);
                    return true;
                }
                return false;
            case 12:
                if (data.containsKey(app.getString(R.string.cart_item))) {
                    return false;
                }
                sortOptions(app, replyTo);
                return true;
            case 33:
                if (data.containsKey(app.getString(R.string.categorymodel))) {
                    filters(app, data, replyTo);
                    return true;
                }
                return false;
            case 34:
                if (app.getString(R.string.product).equals(data.getString("TAG"))) {
                    listSettings(app, replyTo);
                    return true;
                }
                return false;
            case 59:
                if ("LIMESPOT".equals(data.getString("TAG"))) {
                    limeSpot(app, data, replyTo);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private static void reply(Messenger replyTo, int what, Bundle data) {
        if (replyTo == null) {
            return;
        }
        Message message = Message.obtain(null, what);
        message.setData(data);
        try {
            replyTo.send(message);
        } catch (RemoteException e) {
            Log.w(TAG, "reply " + what + " not sent", e);
        }
    }

    private static Bundle status(boolean ok) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("REQUEST_STATUS", ok);
        return bundle;
    }

    // ---- 34: list settings ----

    private static void listSettings(Context context, Messenger replyTo) {
        new GetConfigHandler(context, context.getString(R.string.product), new JSONObject()).sendRequest()
                .subscribe(model -> {
                    JSONObject config = (JSONObject) model.object1;
                    Bundle bundle = status(true);
                    bundle.putString("TAG", context.getString(R.string.product));
                    bundle.putBoolean(context.getString(R.string.filter), config.optBoolean(context.getString(R.string.filter)));
                    bundle.putBoolean("show_default_variant_only", config.optBoolean("show_default_variant_only"));
                    reply(replyTo, 34, bundle);
                }, e -> reply(replyTo, 34, status(false)));
    }

    // ---- 12: sort options ----

    /** The config's sort options ([{label, value}]): the value is both the id and what the list sorts by. */
    private static void sortOptions(Context context, Messenger replyTo) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        ArrayList<SortItems> items = new ArrayList<>();
        try {
            String stored = preferences.getString("sorting", "");
            JSONArray sorting = TextUtils.isEmpty(stored) ? new JSONArray() : new JSONArray(stored);
            for (int i = 0; i < sorting.length(); i++) {
                JSONObject option = sorting.getJSONObject(i);
                SortItems item = new SortItems();
                item.setId(option.getString("value"));
                item.setSort_by(option.getString("value"));
                item.setName(option.optString("label", option.getString("value")));
                items.add(item);
            }
        } catch (Exception e) {
            items.clear();
        }
        Bundle bundle = status(!items.isEmpty());
        bundle.putSerializable(context.getString(R.string.avail_soting_type_list), items);
        reply(replyTo, 12, bundle);
    }

    // ---- 33: filter list ----

    private static void filters(Context context, Bundle data, Messenger replyTo) {
        CategoryModel category = data.getParcelable(context.getString(R.string.categorymodel));
        IntegrationsModel integration = (IntegrationsModel) data.getSerializable(context.getString(R.string.integrations));
        if (category == null) {
            reply(replyTo, 33, status(false));
            return;
        }
        if (integration != null && "shopify_filters".equalsIgnoreCase(integration.getType())) {
            SDKUtility.getInstance(context);
            // The handler answers under its own name for the list; the screens read "list".
            Messenger relay = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message message) {
                    Bundle answer = message.getData();
                    ArrayList<FilterModel> list = answer.getParcelableArrayList(context.getString(R.string.app_category_filters));
                    sendFilters(context, replyTo, answer.getBoolean("REQUEST_STATUS") && list != null && !list.isEmpty() ? list : null);
                }
            });
            new CategoryFilterHandler(relay, context, category).fetchFilters();
            return;
        }
        JSONObject appDetails;
        try {
            appDetails = new JSONObject(data.getString("app_details", "{}"));
        } catch (Exception e) {
            appDetails = new JSONObject();
        }
        new FilterLoader(replyTo, context, appDetails, category, "", null, integration).fetchFilters()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> sendFilters(context, replyTo, list), e -> sendFilters(context, replyTo, null));
    }

    private static void sendFilters(Context context, Messenger replyTo, ArrayList<FilterModel> list) {
        Bundle bundle = status(list != null);
        bundle.putString("TAG", context.getString(R.string.list));
        if (list != null) {
            bundle.putParcelableArrayList(context.getString(R.string.list), list);
        }
        reply(replyTo, 33, bundle);
    }

    // ---- 10: wishlist ----

    private static void wishlist(Context context, Bundle data, Messenger replyTo) {
        ProductModel product = data.getParcelable(context.getString(R.string.wish_list));
        boolean swym = AppConfig.SessionState.wishlistEnabled;
        if (product == null) {
            // The list again (after a sign-in): the Swym list, or the table.
            if (swym) {
                afterSwymUpdate(context, WishlistManager.INSTANCE.fetchLists(context), replyTo);
            } else {
                ShoppingCartStore.getInstance(context).setWishListItems(ShopifyDbHelper.getInstance(context).getWishList());
                reply(replyTo, 10, status(true));
            }
            return;
        }
        String variantId = data.getString("VARIANT");
        if (TextUtils.isEmpty(variantId)) {
            variantId = product.getVariantList() != null && !product.getVariantList().isEmpty() ? product.getVariantList().get(0).getVariants_Id() : "";
        }
        if (swym) {
            if (!Utility.getInstance(context).IsUserLoggedIn() || SDKUtility.getCustomer() == null || TextUtils.isEmpty(WishlistManager.listId)) {
                reply(replyTo, 10, status(false));
                return;
            }
            boolean listed = ShoppingCartStore.getInstance(context).findWishId(product, variantId) != -1;
            String shop = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("shop_url", "");
            String url = !TextUtils.isEmpty(product.getProductURL()) ? product.getProductURL()
                    : "https://" + shop + "/products/" + (TextUtils.isEmpty(product.getProductHandle()) ? product.getProduct_id() : product.getProductHandle());
            afterSwymUpdate(context, WishlistManager.INSTANCE.updateContext(context, product.getProduct_id(), variantId, url, WishlistManager.listId,
                    listed ? WishListOperations.DELETE : WishListOperations.ADD)
                    .flatMap(answer -> WishlistManager.INSTANCE.fetchLists(context).defaultIfEmpty(new ArrayList<>())), replyTo);
            return;
        }
        // The device's table: the product goes in, or comes out when it is there already.
        ShopifyDbHelper db = ShopifyDbHelper.getInstance(context);
        boolean removed = false;
        for (WishListItem item : db.getWishList()) {
            if (item.getProduct() != null && product.getProduct_id().equals(item.getProduct().getProduct_id())) {
                db.removeWishListItem(product.getProduct_id(), item.getVariant_id());
                removed = true;
            }
        }
        if (!removed) {
            db.saveWishListItem(product.getProduct_id(), new Gson().toJson(product), variantId);
        }
        ShoppingCartStore.getInstance(context).setWishListItems(db.getWishList());
        Bundle bundle = status(true);
        bundle.putString("TAG", context.getString(R.string.add));
        bundle.putBoolean("is_added", !removed);
        reply(replyTo, 10, bundle);
    }

    private static void afterSwymUpdate(Context context, Observable<?> request, Messenger replyTo) {
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(answer -> reply(replyTo, 10, status(true)), e -> reply(replyTo, 10, status(false)));
    }

    // ---- 59: LimeSpot lists ----

    private static void limeSpot(Context context, Bundle data, Messenger replyTo) {
        if ("ACTIVTY_LOG".equals(data.getString(context.getString(R.string.type)))) {
            return;
        }
        String endpoint = data.getString(context.getString(R.string.type), "Related");
        new ProductLoader(context, data, endpoint).fetchProductsAsync()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(answer -> {
                    Bundle bundle = new Bundle(answer);
                    bundle.putBoolean("products_end", true);
                    reply(replyTo, 59, bundle);
                }, e -> {
                    Bundle bundle = status(false);
                    bundle.putString(context.getString(R.string.message), context.getString(R.string.no_prod_for_category));
                    reply(replyTo, 59, bundle);
                });
    }
}
