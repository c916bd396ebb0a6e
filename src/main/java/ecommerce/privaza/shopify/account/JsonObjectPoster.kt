/*
 * Posts a JSONObject unchanged to a url and parses the reply back into a JSONObject, in two forms:
 * post returns an Observable that runs on subscription, and postCoroutine returns the result from
 * a suspend call. Both build the same headers and a client with two-minute timeouts, and both rely
 * on parseJson, which turns empty or malformed text into null. They differ on failure. post
 * reports non-2xx statuses, unparsable bodies and exceptions through onError. postCoroutine
 * returns null for the first two and lets exceptions from the call reach its caller.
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
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import privaza.android.baselib.cart.AppConfig

class JsonObjectPoster(private val context: Context,
                       private val jsonObject: JSONObject,
                       private val url: String) {


    fun post() : Observable<JSONObject> {

        val MEDIA_TYPE = "application/json".toMediaTypeOrNull()

        val request = Request.Builder().addHeader("x-plobal-shop-url", AppConfig.clientBasicInfo.myshopify_domain)
            .addHeader("Content-Type", "application/json")
            .apply {
            url(url)
            method("POST", jsonObject.toString().toRequestBody(MEDIA_TYPE))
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
                    // A null from parseJson means the body was empty or not a JSON object. For
                    // example '[1]' fails the JSONObject constructor and ends in onError, while
                    // '{"ok":true}' is emitted and completed.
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
     * Returns null when the text is empty or when the JSONObject constructor throws. The exception
     * is printed rather than rethrown, so callers only see the null.
     */
    fun parseJson(dataResponse: String): JSONObject? {
        try {
            return if (!TextUtils.isEmpty(dataResponse)) {
                return JSONObject(dataResponse)
            } else null
        } catch (e: Exception) {
            // Handle json parse exception here
            e.printStackTrace()
        }

        return null
    }

    /**
     * execute() blocks whichever thread runs this coroutine. Nothing here catches IOException, so
     * network failures propagate to the caller instead of becoming null.
     */
    suspend fun postCoroutine() : JSONObject?{

        val MEDIA_TYPE = "application/json".toMediaTypeOrNull()

        val request = Request.Builder().addHeader("x-plobal-shop-url", AppConfig.clientBasicInfo.myshopify_domain)
                .addHeader("Content-Type", "application/json")
                .apply {
                    url(url)
                    method("POST", jsonObject.toString().toRequestBody(MEDIA_TYPE))
                }

        // set timeouts
        val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build()

        val response  = okHttpClient.newCall(request.build()).execute()
        if (response.isSuccessful) { // successful
            // Unlike post, a null body here leads to the null return rather than an exception.
            val responseString  = response.body?.string()
            if (responseString != null){
                val successResponse = parseJson(responseString)
                return successResponse
            }
        }
        return null
    }
}
