/*
 * Asks the backend for the customer's stored cart and turns the answer into a reconciliation
 * result delivered through an RxJava Observable. fetchMetafields builds a JSON POST with auth
 * headers and wraps a blocking OkHttp call in Observable.create. executeFetch runs that call and
 * hands the body to parseMetafields. parseMetafields compares the server's cart version with
 * cart_syncversion in the package-named shared preferences. A non-success status, a null parse
 * result or an exception ends the stream with onError.
 */
package ecommerce.privaza.shopify.cartsync

import android.content.Context
import ecommerce.privaza.shopify.common.SDKUtility
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import privaza.android.baselib.cart.AnalyticsTracker
import privaza.android.baselib.cart.AppConfig

/**
 * source_screen is kept only to be passed on to CartSyncHandler.compareLocalAndServerCart when a
 * newer server cart arrives.
 */
internal class CartFetcher(mContext: Context, source_screen: String) {

    private val context: Context
    private val sourceScreen: String
    private val plobalFunctions: AnalyticsTracker

    init {
        context = mContext
        sourceScreen = source_screen
        plobalFunctions = AnalyticsTracker.getInstanceOfPlobalFunctions(mContext)
    }

    fun fetchMetafields(): Observable<String> {
        val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBuilder = Request.Builder()
        // The body holds only the shop domain and customer id; no local version is sent, so the
        // version check happens on this side in parseMetafields.
        val url = AppConfig.ProgressFlags.baseUrl + "api/mobile/get_metafields"
        val requestJson = JSONObject()
        requestJson.put("store_url", AppConfig.shop.myshopify_domain)
        requestJson.put("customer_id", SDKUtility.getCustomer().id)
        val body = requestJson.toString().toRequestBody(JSON)
        requestBuilder.url(url).method("POST", body)
        requestBuilder.addHeader("Code-Version", "130")
        requestBuilder.addHeader("Authorization", "Bearer " + AppConfig.ProgressFlags.token)
        requestBuilder.addHeader("Version-No", "1")
        val client = OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.MINUTES)
            .writeTimeout(2, TimeUnit.MINUTES)
            .readTimeout(2, TimeUnit.MINUTES)
            .build()
        // Nothing is sent here: each subscription runs executeFetch, whose execute() blocks the
        // subscribing thread, and resubscribing repeats the same POST.
        return Observable.create<String> { subscriber -> executeFetch(client, requestBuilder, subscriber) }
    }

    private fun executeFetch(client: OkHttpClient, request: Request.Builder, subscriber: ObservableEmitter<String>) {
        try {
            val response = client.newCall(request.build()).execute()
            var status = false
            status = response.isSuccessful

            if (status) {
                val json = parseMetafields(response.body!!.string())
                if (json != null) {
                    // Emits one value and returns without onComplete, so a subscriber sees a
                    // single onNext or a single onError.
                    subscriber.onNext(json)
                    return
                } else {
                    status = false
                }
            }
            if (!status) {
                subscriber.onError(Throwable(""))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            subscriber.onError(e)
        }

    }

    /**
     * Returns a value only when the server's cart version is newer than the one stored locally.
     * Matching or older versions, a non-zero "error" code and parse failures all return null, which
     * the caller reports as an error.
     */
    fun parseMetafields(response: String): String? {
        try {
            val json = JSONObject(response)
            // A missing or non-integer error field throws, and the catch returns null.
            val resultCode = json.getInt("error")
            val prefs = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
            if (resultCode == 0) {
                val current_version = prefs.getInt("cart_syncversion", 0)
                val data = json.getJSONObject("data")
                val latest_version = data.getInt("version")
                // For example, stored 3 and server 3 rewrites 3 and falls through to null; server
                // 5 reconciles and returns the comparison result; server 2 leaves the preference
                // alone and also returns null.
                if (latest_version == current_version) {
                    val prefsEditor = prefs.edit()
                    prefsEditor.putInt("cart_syncversion", latest_version)
                    prefsEditor.apply()
                } else if (latest_version > current_version) {
                    // The server holds a newer cart version: reconcile it with the local cart (an
                    // older one is an answer from before this device's last push was taken)
                    var serverCart = JSONArray()
                    // Without a cart key the comparison runs against an empty array rather than
                    // failing.
                    if (data.has("cart")) {
                        serverCart = data.getJSONArray("cart")
                    }
                    // cart_syncversion is not updated on this branch; latest_version is handed to
                    // the comparison instead.
                    val responseStringArray = CartSyncHandler.compareLocalAndServerCart(context, serverCart, sourceScreen, latest_version)
                    return responseStringArray
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }


}
