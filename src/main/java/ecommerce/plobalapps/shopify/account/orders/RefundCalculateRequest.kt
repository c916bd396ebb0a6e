/*
 * Sends data unchanged as the POST body through adminPost; the caller builds the JSON and parses
 * the raw reply text, from which RefundCreateRequest's input is built.
 */
package ecommerce.plobalapps.shopify.account.orders

import android.app.Activity
import io.reactivex.Observable
import org.json.JSONObject

/** Asks the shop what a refund of the given lines and shipping would be (Admin refunds/calculate.json); emits the reply. */
class RefundCalculateRequest(private val activity: Activity, private val url: String, private val sourceScreen: String, private val data: JSONObject) {
    fun execute(): Observable<String> = adminPost(activity.applicationContext, url, data)
}
