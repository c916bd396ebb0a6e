/*
 * Performs the one network step the order requests share: each passes its URL and JSON body here
 * and gets back an Observable that runs the blocking POST on whatever thread it is subscribed on.
 */
package ecommerce.plobalapps.shopify.account.orders

import android.content.Context
import ecommerce.plobalapps.shopify.common.Utility
import io.reactivex.Observable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * POSTs a JSON body to one of the shop's Admin REST URLs with the app's Admin token
 * (X-Shopify-Access-Token) and emits the reply text. A reply that is not 2xx is an error whose
 * message is the shop's reply.
 */
internal fun adminPost(context: Context, url: String, body: JSONObject): Observable<String> = Observable.fromCallable {
    val request = Request.Builder()
        .url(url)
        .addHeader("X-Shopify-Access-Token", Utility.getInstance(context).app_token)
        .post(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
        .build()
    // A new client is built for each request, with two-minute connect and read timeouts, so a slow
    // shop is waited on rather than cut off quickly.
    val client = OkHttpClient.Builder().connectTimeout(2, TimeUnit.MINUTES).readTimeout(2, TimeUnit.MINUTES).build()
    client.newCall(request).execute().use { response ->
        val text = response.body?.string() ?: ""
        // Reading the body before the status check means a failed call still carries the shop's
        // reply as the error message, e.g. a 422 whose JSON lists the errors; a missing body gives
        // an empty message.
        if (!response.isSuccessful) throw Exception(text)
        text
    }
}
