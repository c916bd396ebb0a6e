/*
 * Makes one blocking GET to the delivery URL and turns the JSON answer into a success flag and a
 * list of strings.
 */
package ecommerce.privaza.shopify.search

import android.content.Context
import android.text.TextUtils
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel
import java.util.concurrent.TimeUnit

/**
 * Local delivery availability from the integration's URL ({"dates":[{"date","slots":[{"label",
 * "available"}]}]}). With a date chosen in the integration's CartLocalDeliveryModel the result
 * lists that date's free slots, otherwise the dates that still have one. A failed call gives
 * false with the reason as the only entry.
 */
class CartAvailabilityRequest(private val context: Context?, private val integrationsModel: IntegrationsModel) {

    fun getAvailability(): Pair<Boolean, ArrayList<String>> {
        val deliveryModel = integrationsModel.detailsObject as? CartLocalDeliveryModel
        // The integration's own url wins; the delivery model's url is used only when that one is
        // empty.
        val url = if (!TextUtils.isEmpty(integrationsModel.url)) integrationsModel.url else deliveryModel?.url
        val selectedDate = deliveryModel?.selected_date ?: ""
        return try {
            val client = OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES).build()
            val response = client.newCall(Request.Builder().url(url!!).get().build()).execute()
            val body = JSONObject(response.body!!.string())
            // The service can refuse through the HTTP status, a non-zero error or enabled false;
            // its message, else the integration's error_message, becomes the single entry.
            if (!response.isSuccessful || body.optInt("error") != 0 || !body.optBoolean("enabled", true)) {
                return Pair(false, arrayListOf(body.optString("message", integrationsModel.error_message ?: "")))
            }
            val available = ArrayList<String>()
            val dates = body.getJSONArray("dates")
            for (i in 0 until dates.length()) {
                val date = dates.getJSONObject(i)
                val slots = date.getJSONArray("slots")
                // Example: a date with slot 9-10 available and slot 10-11 not keeps only the 9-10
                // slot.
                val free = (0 until slots.length()).map { slots.getJSONObject(it) }.filter { it.optBoolean("available") }
                // With no chosen date, each date that has a free slot is listed; with a chosen
                // date, only that date's free slot labels are listed, so a date missing from the
                // answer yields nothing.
                if (TextUtils.isEmpty(selectedDate)) {
                    if (free.isNotEmpty()) available.add(date.getString("date"))
                } else if (date.getString("date") == selectedDate) {
                    free.forEach { available.add(it.getString("label")) }
                }
            }
            // An empty result is reported as false with error_message as its only entry.
            Pair(available.isNotEmpty(), if (available.isNotEmpty()) available else arrayListOf(integrationsModel.error_message ?: ""))
        } catch (e: Exception) {
            // Network, parse and missing-key failures end up here, such as getJSONArray on an
            // absent dates.
            Pair(false, arrayListOf(e.message ?: ""))
        }
    }
}
