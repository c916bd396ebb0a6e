package ecommerce.plobalapps.shopify.buy3.cart

import ecommerce.privaza.shopify.buy3.model.CartLineItem
import privaza.android.baselib.model.ShoppingCartItem

interface CartRepository {

    /**
     * Adds the item to the store and returns the store's update message, or null when no store is available.
     */
    suspend fun addCartItem(item : ShoppingCartItem?): String?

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
     * quantity, sellingPlanId and discountAllocation are passed straight through to the store.
     */
    suspend fun updateCartItemQuantity(item: ShoppingCartItem, quantity: Int, sellingPlanId:String, discountAllocation: Int): String?

    suspend fun removeCartItem(item : ShoppingCartItem): String?
    suspend fun getCartItemDiscountAllocation(item : ShoppingCartItem): Int?


    suspend fun getCartItems(): List<ShoppingCartItem>

    suspend fun clearCart()
}
