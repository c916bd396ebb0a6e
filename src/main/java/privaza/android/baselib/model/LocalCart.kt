/*
 * Holds one shopping cart's state, and getInstance hands out a single shared instance using
 * double-checked locking. Cart lines are kept in two insertion-ordered maps from string keys to
 * item lists, split into synced and unsynced lines. Both maps feed the count of unavailable items.
 * Equality and hashing look only at the discount codes.
 */
package privaza.android.baselib.model

data class LocalCart(
    var cartID: String?,
    var syncedCartItems: LinkedHashMap<String, MutableList<ShoppingCartItem>>, // synced cart items
    var notSyncedCartItems: LinkedHashMap<String, MutableList<ShoppingCartItem>>, // un synced cart items
    var checkoutUrl: String?,
    var cartTotal: Double?,
    var subTotalAmount: Double?,
    var discountCodes: Array<String>,
    var totalTaxAmount: Double?,
    var buyerIdentityCountryCode: String?,
    var userError: UserErrors?
) {
    /**
     * Number of lines in the cart that the shop no longer sells.
     */
    val unavailableItemCount: Int
        get() = listOfNotNull(syncedCartItems, notSyncedCartItems).sumOf { map -> map.values.sumOf { list -> list.count { !it.isAvailableForSale } } }

    companion object {
        /**
         * Volatile so that a thread reading INSTANCE outside the lock sees a fully built cart once
         * another thread has stored it.
         */
        @Volatile
        private var INSTANCE: LocalCart? = null

        // The arguments are only used when the shared instance is created for the first time
        @JvmStatic
        @JvmOverloads
        fun getInstance(  cartID: String? = "",
                          syncedCartItems: LinkedHashMap<String, MutableList<ShoppingCartItem>>  = LinkedHashMap(), // cart items
                          notSyncedCartItems: LinkedHashMap<String, MutableList<ShoppingCartItem>>  = LinkedHashMap(), // cart items
                          checkoutUrl: String? = "",
                          cartTotal: Double? = 0.0,
                          subTotalAmount: Double? = 0.0,
                          discountCodes: Array<String> = arrayOf(),
                          totalTaxAmount: Double? = 0.0,
                          buyerIdentityCountryCode: String? = "",
                          userError: UserErrors? = null


            ): LocalCart {
            // Reads the volatile field once, so the fast path returns the same value it just
            // checked.
            var localInstance = INSTANCE


            if (localInstance == null) {
                synchronized(this) {
                    // Checked again under the lock because another thread may have created the
                    // cart after the first check. Without this check, a second instance would
                    // overwrite the first.
                    if (INSTANCE == null) {
                        INSTANCE = LocalCart(
                            cartID,
                            syncedCartItems,
                            notSyncedCartItems,
                            checkoutUrl ,
                            cartTotal,
                            subTotalAmount,
                            discountCodes,
                            totalTaxAmount,
                            buyerIdentityCountryCode,
                            userError
                        )
                    }
                    return INSTANCE!!
                }
            }
            // Fast path when the cart already exists: no lock is taken and all arguments are
            // ignored.
            return localInstance
        }
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as LocalCart

        // Uses contentEquals so that two separate arrays holding the same codes compare equal; all
        // other fields are ignored.
        if (!discountCodes.contentEquals(other.discountCodes)) return false

        return true
    }

    override fun hashCode(): Int {
        return discountCodes.contentHashCode()
    }
}
