/*
 * Posts the caller's JSONObject unchanged as a UTF-8 JSON body and emits the reply parsed into a
 * JSONObject. post prepares the request builder, reading the shop-domain header from AppConfig at
 * that moment, and a client with two-minute timeouts. The subscribe lambda then builds and
 * executes the request and routes the outcome. A 2xx reply that parseJson accepts is emitted and
 * completed; any other status, an unparsable body or a thrown exception becomes onError.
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

class JsonPayloadPoster(private val context: Context,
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
                    // An empty or non-object body makes parseJson return null, which sends control
                    // to the onError branch below.
                    val responseString  = parseJson(response.body!!.string()!!)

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
     * Unlike JsonObjectPoster's version, this one drops parse errors without printing them,
     * leaving only the null result.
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
