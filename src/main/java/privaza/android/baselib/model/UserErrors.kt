/*
 * Holds one Storefront cart error: its error code, its message and its field path.
 */
package privaza.android.baselib.model

import com.shopify.buy3.Storefront

data class UserErrors (val code : Storefront.CartErrorCode,
                       val message : String,
                       val field : List<String>)
