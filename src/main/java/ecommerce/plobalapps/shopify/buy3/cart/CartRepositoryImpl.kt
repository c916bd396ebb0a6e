/*
 * Implements CartRepository by passing each call to an optional ShopifyDbHelper. When the helper
 * is null, writes do nothing and lookups return null, except getCartItems, which throws. The
 * CompletableDeferred wrappers complete at once with the helper's synchronous result, so await
 * returns without suspending.
 */
package ecommerce.plobalapps.shopify.buy3.cart

import ecommerce.privaza.shopify.buy3.model.CartLineItem
import ecommerce.privaza.shopify.database.ShopifyDbHelper
import kotlinx.coroutines.CompletableDeferred
import privaza.android.baselib.cart.AppLog
import privaza.android.baselib.model.ShoppingCartItem

class CartRepositoryImpl(private val backend: ShopifyDbHelper?) :
    CartRepository {


    override suspend fun addCartItem(item: ShoppingCartItem?): String? {
        val deferred = CompletableDeferred<String?>()
        // The safe call skips its arguments when backend is null, so a null item throws only when
        // a helper is present. The quantity comes from the item itself.
        deferred.complete(backend?.addToCartQuantity(item!!, item.quantity ))
        return deferred.await()
    }

    override suspend fun updateCartItem(item: CartLineItem?,
                                        availableVariants:
                                        HashMap<String,Int>,
                                        metafields: LinkedHashMap<String, String>){
        backend?.updateAvailableQuantity(item, availableVariants, metafields)
    }
    override suspend fun insertCartItem(item: CartLineItem?,
                                        availableVariants:
                                        HashMap<String,Int>,
                                        metafields: LinkedHashMap<String, String>){
        AppLog.debug("UpdateInsert", item?.lineKey)
        backend?.saveCartLineItem(item, availableVariants, metafields)
    }



    override suspend fun removeCartItem(item: ShoppingCartItem): String?{
        // This returns null whether or not the helper removed anything.
        backend?.deleteCartItem(item)
        return null
    }

    override suspend fun updateCartItemQuantity(item: ShoppingCartItem, quantity: Int, sellingPlanId: String, discountAllocation: Int): String?{
        val deferred = CompletableDeferred<String?>()
        deferred.complete(backend?.updateCartQuantity(item, quantity, sellingPlanId, discountAllocation))

        return deferred.await()
    }

    override suspend fun getCartItemDiscountAllocation(item: ShoppingCartItem): Int?{
        val deferred = CompletableDeferred<Int?>()
        // The flag is read from getDiscountAllocation.
        deferred.complete(backend?.getDiscountAllocation(item))
        return deferred.await()
    }


    /**
     * This throws a NullPointerException when backend or its cartItems is null, unlike the other
     * members, which return null.
     */
    override suspend fun getCartItems() = backend?.cartItems!!

    override suspend fun clearCart() {
        backend?.clearCart()
    }

    companion object
}
