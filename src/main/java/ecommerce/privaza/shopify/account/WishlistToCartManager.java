/*
 * Refreshes wish list items from the shop's current products. execute joins the items' product ids
 * and runs one fetch on an io thread, and the result comes back on the main thread to update.
 * update matches products to items by id, sets each item's product and on-store flag, stores the
 * list and broadcasts. A failed fetch only broadcasts, leaving the items and the store as they
 * were, so listeners hear back either way.
 */
package ecommerce.privaza.shopify.account;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ecommerce.privaza.shopify.buy3.product.fetch.ProductByIdsFetcher;
import ecommerce.privaza.shopify.common.SDKUtility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import privaza.android.baselib.cart.ShoppingCartStore;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.WishListItem;

/**
 * Makes the wish list ready to be put in the cart: the wish list service only knows each item's
 * product id, title, price and picture, so the shop's current products are loaded for them and
 * each item gets its full product (variants, prices, stock) and whether the shop still sells its
 * variant. The items are stored again and the screens hear "update_on_wishlist_api_response".
 * Items whose product the shop no longer has are kept as they were, marked not on the store.
 */
public class WishlistToCartManager {
    private final Context context;
    private final ArrayList<WishListItem> items;

    /**
     * Keeps the application context, which the fetch, the store and the broadcast all use.
     */
    public WishlistToCartManager(int what, Messenger messenger, Context context, ArrayList<WishListItem> items, String tag) {
        this.context = context.getApplicationContext();
        this.items = items;
    }

    public void execute() {
        // Items with product ids 11, 12 and 11 give "11,12,11"; duplicates are not removed.
        StringBuilder ids = new StringBuilder();
        for (WishListItem item : items) {
            if (ids.length() > 0) ids.append(',');
            ids.append(item.getProduct().getProduct_id());
        }
        new ProductByIdsFetcher(SDKUtility.getNoCacheGraphClient(), context, "", false)
                .fetchByIds(ids.toString(), new ConfigModel())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::update, error -> done());
    }

    private void update(ArrayList<ProductModel> products) {
        HashMap<String, ProductModel> byId = new HashMap<>();
        // Should two products share an id, the later one wins.
        for (ProductModel product : products) byId.put(product.getProduct_id(), product);
        for (WishListItem item : items) {
            ProductModel product = byId.get(item.getProduct().getProduct_id());
            // Stays false when the product was not returned or when no variant matches the item's
            // variant id.
            boolean onStore = false;
            if (product != null) {
                item.setProduct(product);
                if (product.getVariantList() != null) {
                    for (Variant variant : product.getVariantList()) {
                        // The item is on store when a variant's id, as a string, equals the item's
                        // variant id and that variant needs no quantity check; with several
                        // matches the last one decides.
                        if (String.valueOf(variant.getVariants_Id()).equals(item.getVariant_id())) onStore = !variant.isQuantityCheck();
                    }
                }
            }
            item.setIsAvailable_onStore(onStore);
        }
        // Stores the list changed above, including items whose product was not found.
        ShoppingCartStore.getInstance(context).setWishListItems(items);
        done();
    }

    private void done() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("update_on_wishlist_api_response"));
    }
}
