/*
 * Sends a POST whose body nests the caller's JSONObject one level down and hands back the server's
 * reply through RxJava. post prepares the wrapper, the request builder and a client with
 * two-minute timeouts up front. The subscribe lambda then builds the request, executes it and
 * routes the outcome: a 2xx reply is emitted once and completed, while a non-2xx status or a
 * thrown exception ends in onError.
 */
package ecommerce.privaza.shopify.account

import android.content.Context
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import privaza.android.baselib.cart.AppConfig

/**
 * Posts the given JSON wrapped under a "json_data" key and emits the raw response text; the
 * request runs only when the returned Observable is subscribed.
 */
class JsonDataPoster(private val context: Context,
                     private val jsonObject: JSONObject,
                     private val url: String) {

    fun post() : Observable<String> {

        val MEDIA_TYPE = "application/json; charset=utf-8".toMediaTypeOrNull()

        val jsonObjectForPost = JSONObject()

        try {
            // For example {"a":1} is sent as {"json_data":{"a":1}}. If put throws, the exception
            // is ignored and the wrapper is sent without that key.
            jsonObjectForPost.put("json_data", jsonObject)
        }catch(e : Exception){
        }

        // The shop-domain header is read from AppConfig when post is called, so a later change to
        // the domain only affects Observables created afterwards.
        val request = Request.Builder().addHeader("x-plobal-shop-url", AppConfig.clientBasicInfo.myshopify_domain).apply {
            url(url)
            method("POST", RequestBody.create(MEDIA_TYPE, jsonObjectForPost.toString()))
        }

        // set timeouts
        val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build()

        return Observable.create(ObservableOnSubscribe<String> { subscriber ->

            try {
                 // execute() blocks the subscribing thread, and every new subscription sends the
                 // POST again.
                 val response  = okHttpClient.newCall(request.build()).execute()

                var task = response.isSuccessful // successful
                if (task) {
                    val responseString  = response.body!!.string()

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
}
