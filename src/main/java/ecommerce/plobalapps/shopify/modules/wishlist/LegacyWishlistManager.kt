/*
 * Loads the WishList table into the shopping cart store's wish list.
 */
package ecommerce.plobalapps.shopify.modules.wishlist

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import ecommerce.privaza.shopify.database.ShopifyDbHelper
import privaza.android.baselib.cart.ShoppingCartStore

/**
 * The wish list kept on the device (the WishList table), used when the shop's wish list service
 * is not the v3 one: the stored items become the session's wish list and listeners are told.
 */
object LegacyWishlistManager {

    fun initWishlist(context: Context) {
        // The stored items replace the session's wish list outright.
        ShoppingCartStore.getInstance(context).setWishListItems(ShopifyDbHelper.getInstance(context).wishList)
        // The broadcast follows the store update, so receivers read the new list.
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("update_on_wishlist_api_response"))
    }
}
