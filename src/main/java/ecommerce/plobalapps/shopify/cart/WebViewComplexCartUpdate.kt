package ecommerce.plobalapps.shopify.cart

import com.google.gson.annotations.SerializedName

/**
 * Gson-mapped cart change set read from the JSON keys add, delete and update, each a list of
 * VariantData.
 */
data class WebViewComplexCartUpdate(
        @SerializedName("add") var itemsToAdd: ArrayList<VariantData>,
        @SerializedName("delete") var itemsToDelete: ArrayList<VariantData>,
        @SerializedName("update") var itemsToUpdate: ArrayList<VariantData>
)
