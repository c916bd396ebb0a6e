package ecommerce.plobalapps.shopify.buy3.cart

import ecommerce.privaza.shopify.buy3.model.CartLineItem
import privaza.android.baselib.model.ShoppingCartItem

interface CartRepository {

    /**
     * Returns the key under which the item is stored, or null when no store is available.
     */
    suspend fun getCartItemKey(item : ShoppingCartItem?): String?

    suspend fun updateCartItem(
        lineItem: CartLineItem?,
        availableVariants: HashMap<String, Int>,
        metafields: LinkedHashMap<String, String>
    )

    /**
     * Stores a fetched line item along with variant availability counts and metafields.
     */
    suspend fun insertCartItem(
        lineItem: CartLineItem?,
        availableVariants: HashMap<String, Int>,
        metafields: LinkedHashMap<String, String>
    )

    /**
     * quantity, key and index are passed straight through to the store.
     */
    suspend fun addCartItem(item: ShoppingCartItem, quantity: Int, key:String, index: Int): String?

    suspend fun removeCartItem(item : ShoppingCartItem): String?
    suspend fun getCartItemQuantity(item : ShoppingCartItem): Int?


    suspend fun getCartItems(): List<ShoppingCartItem>

    suspend fun clearCart()
}
