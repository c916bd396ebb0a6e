/*
 * Top-level model of error and status codes, message text, mac_id and nested app data, each with a
 * default.
 */
package privaza.android.baselib.model

import com.google.gson.annotations.SerializedName

data class InitModel(
    @SerializedName("error") val error: Int? = 0,
    @SerializedName("status") val status: Int? = 0,
    @SerializedName("message") val message: String? = "",
    @SerializedName("mac_id") val macId: String? = "",
    @SerializedName("app") val app: App? = null
)
