/*
 * Forwards to adminPost with an empty JSON body, so the URL alone names the order; a failure
 * arrives as the Observable's error carrying the shop's reply.
 */
package ecommerce.plobalapps.shopify.account.orders

import android.app.Activity
import io.reactivex.Observable
import org.json.JSONObject

/** Cancels an order: POST to the order's Admin cancel.json URL; emits the shop's reply (the cancelled order). */
class CancelOrderRequest(private val activity: Activity, private val url: String, private val sourceScreen: String) {
    fun execute(): Observable<String> = adminPost(activity.applicationContext, url, JSONObject())
}
