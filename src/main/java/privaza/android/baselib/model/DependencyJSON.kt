/*
 * Maps the "ecomm" key to EComm, which is null by default.
 */
package privaza.android.baselib.model

import com.google.gson.annotations.SerializedName

data class DependencyJSON(
        @SerializedName("ecomm") val eComm: EComm? = null
)
