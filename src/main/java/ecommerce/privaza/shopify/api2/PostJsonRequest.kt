/*
 * Sends a JSON object with a caller-chosen HTTP method through OkHttp and wraps the call in an
 * RxJava Observable. send builds the request, headers and client eagerly. performCall runs the
 * call on each subscription and passes the parsed reply through processResponse before emitting
 * one JSONObject; anything else ends in onError.
 */
package ecommerce.privaza.shopify.api2

import android.content.Context
import ecommerce.plobalapps.shopify.common.Utility
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * Sends a JSON body with the given HTTP method, authenticated by the app token from Utility, and
 * exposes the parsed JSON reply through Observable.
 */
class PostJsonRequest(
    private val base_Url: String,
    private val image_json: JSONObject,
    private var context: Context,
    private val method: String
) {

    private val utility: Utility = Utility.getInstance(context)

    fun send(): Observable<JSONObject> {
        val url = base_Url
        val MEDIA_TYPE = "application/json; charset=utf-8".toMediaTypeOrNull()
        // OkHttp rejects a request body on GET or HEAD, so method must be one that accepts a body,
        // such as POST, PUT or PATCH; otherwise send itself throws, outside the Observable.
        val builder = Request.Builder().url(url).method(method, RequestBody.create(
            MEDIA_TYPE, image_json.toString()
        ))
        // The token is read when send is called, so a token that changes between send and
        // subscribing is not used.
        val api = utility.app_token
        builder.addHeader("X-Shopify-Access-Token", api)
            .addHeader("Content-Type", "application/json")
        val client = OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.MINUTES)
            .writeTimeout(2, TimeUnit.MINUTES)
            .readTimeout(2, TimeUnit.MINUTES)
            .build()

        // Nothing is sent until the returned Observable is subscribed, and the call runs blocking on the
        // thread doing the subscribing.
        return Observable.create { subscriber ->
            performCall(client, builder, this, subscriber)
        }
    }

    private fun performCall(
        client: OkHttpClient,
        request: Request.Builder,
        postJsonRequest: PostJsonRequest,
        subscriber: ObservableEmitter<JSONObject>
    ) {
        try {
            val response = client.newCall(request.build()).execute()
            var isResponseSuccess = response.isSuccessful
            // A non-2xx status, or a null from processResponse, ends in onError with an empty
            // message; a body that is not a JSON object throws and reaches onError through the
            // catch. No onComplete follows the emitted item.
            if (response.isSuccessful) {
                val jsonObjectPassback = this.processResponse(JSONObject(response.body!!.string()))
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

    /**
     * Returns its argument unchanged, so as written it never yields the null that performCall
     * treats as failure.
     */
    fun processResponse(response: JSONObject): JSONObject? = response
}
