/*
 * Gson model whose one optional field is read from the JSON key global.
 */
package privaza.android.baselib.model

import com.google.gson.annotations.SerializedName

data class Settings(@SerializedName("global") val global : Global? = null) {
}
