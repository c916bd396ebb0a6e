/*
 * Sends the caller's JSONObject as a UTF-8 JSON POST body to the given url and emits the response
 * parsed as a JSONObject. post reads the shop-domain header from AppConfig and sets up a client
 * with two-minute timeouts. The subscribe lambda builds and executes the request each time the
 * Observable is subscribed. Success means a 2xx status whose body parses; that object is emitted
 * and the stream completed, and every other outcome, exceptions included, goes to onError.
 */
package ecommerce.privaza.shopify.account

import android.content.Context
import android.text.TextUtils
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import privaza.android.baselib.cart.AppConfig

class Utf8JsonObjectPoster(private val context: Context,
                           private val jsonObject: JSONObject,
                           private val url: String) {


    fun post() : Observable<JSONObject> {

        val MEDIA_TYPE = "application/json; charset=utf-8".toMediaTypeOrNull()

        val request = Request.Builder().addHeader("x-plobal-shop-url", AppConfig.clientBasicInfo.myshopify_domain).apply {
            url(url)
            method("POST", RequestBody.create(MEDIA_TYPE, jsonObject.toString()))
        }

        // set timeouts
        val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build()

        return Observable.create(ObservableOnSubscribe<JSONObject> { subscriber ->

            try {
                val response  = okHttpClient.newCall(request.build()).execute()

                var task = response.isSuccessful // successful
                if (task) {
                    // string() reads the whole body into memory. An empty or malformed body makes
                    // parseJson return null, and the code then treats it as a failure.
                    val responseString  = parseJson(response.body!!.string())

                    // also, of course, successful
                    task = if (responseString != null) {
                        subscriber.onNext(responseString)
                        subscriber.onComplete()
                        true
                    } else {
                        false
                    }
                }
                if (!task) { // failure
                    subscriber.onError(Throwable(""))
                }
            }catch (e : Exception){
                e.printStackTrace()
                subscriber.onError(e)
            }
        })
    }

    /**
     * Empty input returns null before any parsing. A JSONException from non-object text such as
     * '[1]' is caught and also yields null.
     */
    fun parseJson(dataResponse: String): JSONObject? {
        try {
            return if (!TextUtils.isEmpty(dataResponse)) {
                return JSONObject(dataResponse)
            } else null
        } catch (e: Exception) {
            // invalid JSON yields null
        }

        return null
    }
}
