/*
 * Gson-mapped variant entry; every parameter has a default, so missing JSON fields keep them.
 */
package ecommerce.plobalapps.shopify.cart

import com.google.gson.annotations.SerializedName

data class VariantData (

    val quantity: Int = 0,
    @SerializedName("variant_id") val variantId: String = "",
    val customAttributes: LinkedHashMap<String, String>? = null
)
