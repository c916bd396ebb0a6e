/*
 * Wraps one blocking JSON POST with the app's API headers in a Single; the work runs when the
 * Single is subscribed, on whatever scheduler the caller picks. Non-2xx replies throw with the
 * body as the message, and successful bodies are parsed into a JSONObject.
 */
package ecommerce.plobalapps.shopify.account.network

import android.content.Context
import io.reactivex.Single
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import privaza.android.baselib.cart.ApiCredentials
import java.util.concurrent.TimeUnit

/**
 * Posts a JSON body to the app maker's API with the app's headers (Code-Version = the given app
 * version) and emits the JSON reply. A reply that is not 2xx, or not JSON, is an error.
 */
class JsonPostRequest(
    private val context: Context?,
    private val url: String,
    private val body: JSONObject,
    private val versionCode: String
) {
    fun execute(): Single<JSONObject> = Single.fromCallable {
        val request = Request.Builder()
            .url(url)
            .addHeader("Api-Key", ApiCredentials.api_key)
            .addHeader("App-Id", ApiCredentials.app_id)
            .addHeader("Version-No", "1")
            .addHeader("Platform", "ANDROID")
            .addHeader("Code-Version", versionCode)
            .post(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        // A new client is built for every call, with two-minute connect and read timeouts.
        val client = OkHttpClient.Builder().connectTimeout(2, TimeUnit.MINUTES).readTimeout(2, TimeUnit.MINUTES).build()
        // use closes the response after it has been read; an empty successful body fails to parse
        // and errors the Single.
        client.newCall(request).execute().use { response ->
            val text = response.body?.string() ?: ""
            if (!response.isSuccessful) throw Exception(text)
            JSONObject(text)
        }
    }
}
