/*
 * Holds one notification action as four strings that Gson fills from the JSON keys of the same
 * names.
 */
package beltanex.android.app.background

import com.google.gson.annotations.SerializedName

data class NotificationActionsModel(
    @SerializedName("l") val l: String,
    @SerializedName("dl") val dl: String,
    @SerializedName("id") val id: String,
    @SerializedName("ico") val ico: String
)
