/*
 * Holds default attributes for line items and for orders, each an optional map from name to any
 * value.
 */
package privaza.android.baselib.model

import com.google.gson.annotations.SerializedName

import java.util.HashMap

data class DefaultAttributes(
   @SerializedName("lineitem_attributes") val lineItemAttributes: HashMap<String, Any>? = null,
   @SerializedName("order_attributes") val orderAttributes:HashMap<String, Any>? = null
)
