/*
 * Maps the "settings" key to Settings, which is null by default.
 */
package privaza.android.baselib.model

import com.google.gson.annotations.SerializedName

data class EComm(
        @SerializedName("settings") val settings: Settings? = null
)
