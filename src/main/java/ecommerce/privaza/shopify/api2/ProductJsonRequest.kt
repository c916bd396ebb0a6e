/*
 * Wraps a product JSON object under a json_data key, POSTs it with the shop domain header, and
 * exposes the reply as an RxJava Observable of one JSONObject. send builds everything eagerly, and
 * performCall runs the blocking call each time the Observable is subscribed.
 */
package ecommerce.privaza.shopify.api2

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import privaza.android.baselib.data.AppData

class ProductJsonRequest(
    private val base_Url: String,
    private val product_json: JSONObject
) {

    fun send(): Observable<JSONObject> {
        val url = base_Url
        val MEDIA_TYPE = "application/json; charset=utf-8".toMediaTypeOrNull()
        // For example, product_json {"id":1} is sent as {"json_data":{"id":1}}; if put throws, the
        // exception is discarded and the empty object {} is sent instead.
        val jsonObjectpass = JSONObject()
        try {
            jsonObjectpass.put("json_data", product_json)
        }catch (e: Exception){
            e.message
        }
        // The domain is read from AppData when send is called, not when the call runs.
        val request = Request.Builder()
            .addHeader("x-plobal-shop-url", AppData.clientBasicInfo.myshopify_domain)
            .url(url).method("POST", RequestBody.create(MEDIA_TYPE, jsonObjectpass.toString()))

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
        productJsonRequest: ProductJsonRequest,
        subscriber: ObservableEmitter<JSONObject>
    ) {
        try {
            val response = client.newCall(request.build()).execute()
            var isResponseSuccess = response.isSuccessful
            // A non-2xx status or a null from processResponse leads to onError with an empty
            // message; a body that is not valid JSON reaches onError through the catch.
            if (response.isSuccessful) {
                val jsonObjectpass = JSONObject(response.body!!.string())
                val jsonObjectPassback = this.processResponse(jsonObjectpass)
                // the parsed response is emitted, not the processed one
                if (jsonObjectPassback != null) {
                    subscriber.onNext(jsonObjectpass)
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

    fun processResponse(response: JSONObject): JSONObject? = response
}
