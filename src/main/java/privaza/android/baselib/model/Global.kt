/*
 * Maps "default_attributes" to DefaultAttributes, which is null by default.
 */
package privaza.android.baselib.model

import com.google.gson.annotations.SerializedName

data class Global(
        @SerializedName("default_attributes") val defaultAttribute: DefaultAttributes? = null
)
