/*
 * Same path as RefundCalculateRequest: data goes unchanged to adminPost, and a reply outside 2xx
 * becomes the Observable's error with the shop's text as message.
 */
package ecommerce.plobalapps.shopify.account.orders

import android.app.Activity
import io.reactivex.Observable
import org.json.JSONObject

/** Creates the refund (Admin refunds.json) from the calculated lines and transactions; emits the reply. */
class RefundCreateRequest(private val activity: Activity, private val url: String, private val sourceScreen: String, private val data: JSONObject) {
    fun execute(): Observable<String> = adminPost(activity.applicationContext, url, data)
}
