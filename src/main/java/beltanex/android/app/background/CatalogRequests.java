/*
 * Answers the part of wishlist (code 10) and filter (code 33) requests that ShopService offers
 * here first. handle returns true when it took the request; false sends the request on to the
 * service's own switch. Every answer goes back through ShopService.reply under the request's code
 * with a REQUEST_STATUS flag. Wishlist changes go to the remote lists through WishlistManager when
 * the session enables them, or else to the local ShopifyDbHelper table, and ShoppingCartStore is
 * kept in line either way. Filter requests are relayed to CategoryFilterHandler, and its answer is
 * repackaged under the list key.
 */
package beltanex.android.app.background;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;


import java.util.ArrayList;

import beltanex.android.app.R;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.catalog.CategoryFilterHandler;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.database.ShopifyDbHelper;
import ecommerce.privaza.shopify.wishlist.WishlistManager;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.cart.AppConfig;
import privaza.android.baselib.cart.ShoppingCartStore;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.WishListItem;
import privaza.android.baselib.model.integrations.WishListOperations;

/**
 * The catalog's requests the background service answers here (the others go to its own table),
 * each answered to the screen's Messenger with the same code and REQUEST_STATUS:
 * 10 wishlist: TAG "add" toggles the product ("wish_list", optional "VARIANT") in the wishlist,
 * the Swym list when it is on, else the device's table; TAG "list" fetches the list again. The
 * wishlist the product cards' hearts read (ShoppingCartStore) follows.
 * 33 filter list with the shopify_filters integration: TAG "list" and "list", the collection's
 * Storefront filters (their values carry the filter inputs the list is then fetched with).
 */
public final class CatalogRequests {

    private CatalogRequests() {
    }

    /** Handles the request when it is one of the product list's; false when it is not. */
    public static boolean handle(Context context, int what, Bundle data, Messenger replyTo) {
        // Resource strings are read from the application context, which is also the context the
        // helpers below receive.
        Context app = context.getApplicationContext();
        switch (what) {
            case 10:
                // Taken when the request carries a product under wish_list or asks for the list
                // again; other wishlist tags fall through to ShopService.
                if (data.containsKey(app.getString(R.string.wish_list))
                        || app.getString(R.string.list).equals(data.getString("TAG"))) {
                    wishlist(app, data, replyTo);
                    return true;
                }
                return false;
            case 33:
                IntegrationsModel integration = (IntegrationsModel) data.getSerializable(app.getString(R.string.integrations));
                // Only the shopify_filters integration, in any letter case, together with a
                // category is answered here; a missing integration or another type returns false.
                if (data.containsKey(app.getString(R.string.categorymodel)) && integration != null
                        && "shopify_filters".equalsIgnoreCase(integration.getType())) {
                    storefrontFilters(app, data, replyTo);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private static Bundle status(boolean ok) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("REQUEST_STATUS", ok);
        return bundle;
    }

    // ---- 33: filter list ----

    private static void storefrontFilters(Context context, Bundle data, Messenger replyTo) {
        CategoryModel category = data.getParcelable(context.getString(R.string.categorymodel));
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
    }

    private static void sendFilters(Context context, Messenger replyTo, ArrayList<FilterModel> list) {
        // The status follows the list alone: when no filters came back, the reply carries
        // REQUEST_STATUS false and no list key, but still TAG list.
        Bundle bundle = status(list != null);
        bundle.putString("TAG", context.getString(R.string.list));
        if (list != null) {
            bundle.putParcelableArrayList(context.getString(R.string.list), list);
        }
        ShopService.reply(replyTo, 33, bundle);
    }

    // ---- 10: wishlist ----

    private static void wishlist(Context context, Bundle data, Messenger replyTo) {
        ProductModel product = data.getParcelable(context.getString(R.string.wish_list));
        boolean swym = AppConfig.SessionState.wishlistEnabled;
        if (product == null) {
            // The list again (after a sign-in): the Swym list, or the table.
            if (swym) {
                // An empty fetch still counts as success, and the screen gets only REQUEST_STATUS,
                // not the list itself.
                afterSwymUpdate(context, WishlistManager.INSTANCE.fetchLists(context).defaultIfEmpty(new ArrayList<>()), replyTo);
            } else {
                ShoppingCartStore.getInstance(context).setWishListItems(ShopifyDbHelper.getInstance(context).getWishList());
                ShopService.reply(replyTo, 10, status(true));
            }
            return;
        }
        String variantId = data.getString("VARIANT");
        if (TextUtils.isEmpty(variantId)) {
            // Without a VARIANT, the first variant's ID is used, or an empty string when the
            // product has no variants.
            variantId = product.getVariantList() != null && !product.getVariantList().isEmpty() ? product.getVariantList().get(0).getVariants_Id() : "";
        }
        if (swym) {
            // Remote changes need a signed-in customer and a known list ID; otherwise the request
            // fails at once without touching either list.
            if (!Utility.getInstance(context).IsUserLoggedIn() || SDKUtility.getCustomer() == null || TextUtils.isEmpty(WishlistManager.listId)) {
                ShopService.reply(replyTo, 10, status(false));
                return;
            }
            // The toggle direction comes from the in-memory ShoppingCartStore wishlist: a listed
            // product is deleted and any other product is added.
            boolean listed = ShoppingCartStore.getInstance(context).findWishId(product, variantId) != -1;
            String shop = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("shop_url", "");
            String url = !TextUtils.isEmpty(product.getProductURL()) ? product.getProductURL()
                    : "https://" + shop + "/products/" + (TextUtils.isEmpty(product.getProductHandle()) ? product.getProduct_id() : product.getProductHandle());
            // After the add or delete the lists are fetched again, and the reply waits for that
            // second fetch.
            afterSwymUpdate(context, WishlistManager.INSTANCE.updateContext(context, product.getProduct_id(), variantId, url, WishlistManager.listId,
                    listed ? WishListOperations.DELETE : WishListOperations.ADD)
                    .flatMap(answer -> WishlistManager.INSTANCE.fetchLists(context).defaultIfEmpty(new ArrayList<>())), replyTo);
            return;
        }
        // The device's table: the product goes in, or comes out when it is there already.
        ShopifyDbHelper db = ShopifyDbHelper.getInstance(context);
        boolean removed = false;
        // Matches on product ID only, so every stored variant of the product is removed: with
        // variants A and B listed, a toggle for B removes both and adds nothing.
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
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("update_on_wishlist_api_response"));
        Bundle bundle = status(true);
        bundle.putString("TAG", context.getString(R.string.add));
        // is_added is true only when the product was absent and has just been saved.
        bundle.putBoolean("is_added", !removed);
        ShopService.reply(replyTo, 10, bundle);
    }

    private static void afterSwymUpdate(Context context, Observable<?> request, Messenger replyTo) {
        // The work runs on an IO thread and the reply is sent from the main thread; any error
        // becomes status(false).
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(answer -> ShopService.reply(replyTo, 10, status(true)), e -> ShopService.reply(replyTo, 10, status(false)));
    }
}
