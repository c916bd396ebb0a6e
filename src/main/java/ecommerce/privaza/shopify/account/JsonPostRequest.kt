/*
 * Posts a caller-supplied JSON object, wrapped under the key "json_data", to a given URL with
 * fixed app headers, and emits the raw response text. postJson builds the request and client;
 * subscribePost runs the blocking call on subscription. It emits the body once and completes on a
 * 2xx status, and errors otherwise.
 */
package ecommerce.privaza.shopify.account

import android.content.Context
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import privaza.android.baselib.cart.AppConfig
import privaza.android.baselib.cart.ApiCredentials
import java.util.concurrent.TimeUnit

class JsonPostRequest constructor(private val context: Context,
                                  private val jsonObject: JSONObject,
                                  private val url: String) {


    fun postJson(): Observable<String> {
        val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
        val json = JSONObject()
        // The payload is nested, so the server receives {"json_data":{...}} rather than the object
        // itself.
        try {
            json.put("json_data", jsonObject)
        } catch (e: Exception) {
        }

        val okHttpRequestBuilder = Request.Builder()
                .addHeader("x-plobal-shop-url", AppConfig.clientBasicInfo.myshopify_domain)
                .addHeader("Version-No", "1")
                .addHeader("Platform", "ANDROID")
                .addHeader("Code-Version", "130")
                .addHeader("Content-Type", "application/json")
                .addHeader("app-id", ApiCredentials.app_id)
        // App-Language is sent only when language settings are enabled and a language is selected;
        // its value is that language's country_code.
        if (AppConfig.languageSettings.enabled) {
            if (AppConfig.clientBasicInfo.selectedLanguage != null) {
                val appLanguage = AppConfig.clientBasicInfo.selectedLanguage.country_code
                okHttpRequestBuilder.addHeader("App-Language", appLanguage)
            }

        }
        // The media type declares utf-8, so the JSON text is encoded as UTF-8 bytes.
        val body = RequestBody.create(JSON, json.toString())
        okHttpRequestBuilder.url(url).method("POST", body)

        // Timeouts are two minutes, twice those of the GET loaders; a new client is built per
        // call.
        val client = OkHttpClient.Builder()
                .connectTimeout(2.toLong(), TimeUnit.MINUTES)
                .writeTimeout(2.toLong(), TimeUnit.MINUTES)
                .readTimeout(2.toLong(), TimeUnit.MINUTES)
                .build()

        return Observable.create { s -> subscribePost(client, okHttpRequestBuilder, s) }
    }

    companion object {

        /**
         * Blocking; on success string() consumes and closes the body. On failure the response is
         * closed explicitly to release its connection before onError.
         */
        private fun subscribePost(client: OkHttpClient, okHttpRequestBuilder: Request.Builder, subscriber: ObservableEmitter<String>) {
            try {
                val response = client.newCall(okHttpRequestBuilder.build()).execute()
                val isSuccessful = response.isSuccessful
                if (isSuccessful) {
                    val responseJson = response.body!!.string()
                    subscriber.onNext(responseJson)
                    subscriber.onComplete()
                }
                if (!isSuccessful) {
                    response.close()
                    subscriber.onError(Throwable(""))
                }

            } catch (e: Exception) {
                e.printStackTrace()
                subscriber.onError(e)
            }
        }
    }
}
