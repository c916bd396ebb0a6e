/*
 * POSTs a JSON object with fixed headers plus any caller-supplied ones and emits the raw reply
 * text through an RxJava Observable. send builds the request and client, and performCall runs the
 * call on each subscription, emitting one String or calling onError.
 */
package ecommerce.privaza.shopify.http

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import privaza.android.baselib.data.AppData

class StringPostRequest(
    private val url: String,
    private val jsonObject: JSONObject,
    private val headerJSONObject: JSONObject
) {
    fun send(): Observable<String> {
        val MEDIA_TYPE = "application/json; charset=utf-8".toMediaTypeOrNull()

        val request = Request.Builder()
            .url(url).method("POST", RequestBody.create(MEDIA_TYPE, jsonObject.toString()))
        request.addHeader("x-plobal-shop-url", AppData.clientBasicInfo.myshopify_domain)
        request.addHeader("Code-Version", "130")
        // Every key of headerJSONObject becomes a header; for example {"Authorization":"abc"} adds
        // Authorization: abc. addHeader appends, so a key matching x-plobal-shop-url or
        // Code-Version yields two values rather than replacing it, and an invalid name or value
        // throws from send itself, not through the Observable.
        if(headerJSONObject.length() > 0){
            val keys = headerJSONObject.keys()
            while (keys.hasNext()) {
                val headerKey = keys.next()
                val headerValue = headerJSONObject.getString(headerKey)
                request.addHeader(headerKey, headerValue)
            }
        }
        // Added after the caller's headers, so a caller Platform key results in two Platform
        // headers.
        request.addHeader("Platform", "ANDROID")

        val client = OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.MINUTES)
            .writeTimeout(2, TimeUnit.MINUTES)
            .readTimeout(2, TimeUnit.MINUTES)
            .build()

        return Observable.create { subscriber ->
            performCall(client, request, this, subscriber)
        }
    }

    private fun performCall(
        client: OkHttpClient,
        request: Request.Builder,
        postJsonRequest: StringPostRequest,
        subscriber: ObservableEmitter<String>
    ) {
        try {
            val response = client.newCall(request.build()).execute()
            var isResponseSuccess = response.isSuccessful
            // Failure handling matches the other requests: a non-2xx status or a null from
            // processResponse gives onError with an empty message.
            if (response.isSuccessful) {
                val jsonObjectPassback = this.processResponse(response.body!!.string())
                if (jsonObjectPassback != null) {
                    subscriber.onNext(jsonObjectPassback)
                } else {
                    isResponseSuccess = false
                }
            }
            if (!isResponseSuccess) {
                subscriber.onError(Throwable(""))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            subscriber.onError(e)
        }
    }

    fun processResponse(response: String): String? = response
}
