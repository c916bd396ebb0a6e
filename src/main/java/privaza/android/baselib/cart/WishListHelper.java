/*
 * Keeps a private copy of the wishlist and finds a product in it by product id, optionally also by
 * variant id. The result is the item's index in the list, or -1 when there is no match.
 * setWishListItems replaces the whole copy, and getWishListItems hands out a fresh copy, so
 * outside code never changes the stored list.
 */
package privaza.android.baselib.cart;

import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.WishListItem;

/**
 * The customer's wishlist as last fetched, and lookups in it. A lookup gives the item's position
 * in the wishlist, or -1 when the product (or the product in that variant) is not in it.
 */
public class WishListHelper {
    /**
     * Only setWishListItems changes this list, and it replaces the contents wholesale.
     */
    private final ArrayList<WishListItem> wishListItems = new ArrayList<>();

    public void setWishListItems(List<WishListItem> items) {
        // Cleared first, so passing null leaves an empty wishlist.
        wishListItems.clear();
        if (items != null) {
            wishListItems.addAll(items);
        }
    }

    public ArrayList<WishListItem> getWishListItems() {
        // A new list each call, so changing it leaves the stored wishlist untouched.
        return new ArrayList<>(wishListItems);
    }

    public int findWishId(ProductModel product) {
        return findWishId(product, null);
    }

    public int findWishId(ProductModel product, String variantId) {
        // A product without an id never matches.
        if (product == null || product.getProduct_id() == null) {
            return -1;
        }
        for (int i = 0; i < wishListItems.size(); i++) {
            WishListItem item = wishListItems.get(i);
            // Items without a product are skipped, and with a null variantId any variant of the
            // product matches, so the first such item's index is returned.
            if (item.getProduct() != null && product.getProduct_id().equals(item.getProduct().getProduct_id())
                    && (variantId == null || variantId.equals(item.getVariant_id()))) {
                return i;
            }
        }
        return -1;
    }

    public int wishListIndexOf(ProductModel product) {
        return findWishId(product);
    }
}
