/*
 * Sends a JSON POST and returns the response body as a string through an RxJava Observable.
 * postJson first writes the app key, and in preview apps a stored preview code, into the caller's
 * body object. It then builds one request with fixed headers plus the caller's headers. Nothing
 * goes out until someone subscribes, and each subscription runs executeRequest again as a blocking
 * call. executeRequest emits the body only when the HTTP status is successful and the body parses
 * to a non-empty JSON object; in every other case it emits an error.
 */
package ecommerce.plobalapps.shopify

import android.content.Context
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import privaza.android.baselib.cart.AnalyticsTracker
import privaza.android.baselib.cart.AppConfig

class HttpJsonClient(mContext: Context) {

    private val context = mContext
    private val analyticsTracker = AnalyticsTracker.getInstanceOfPlobalFunctions(context)

    /**
     * Posts the JSON body to the given url and emits the response body when it is a non-empty
     * JSON object, or an error otherwise.
     *
     * @param bodyParamJsonObject - JSON Object as body param
     */
    fun postJson(url: String, bodyParamJsonObject: JSONObject, headersParamJsonObject: JSONObject): Observable<String> {
        var url=url

        val MEDIA_TYPE = "application/json; charset=utf-8".toMediaTypeOrNull()
        try {
            // This changes the caller's JSONObject in place, so the same object holds app_key
            // after the call.
            bodyParamJsonObject.put("app_key",AppConfig.config.app_key)
        } catch (e: Exception) {
            // the request is sent without the app key
        }
        // Preview apps read the code from the shared preferences file named after the package. A
        // non-empty code is added as a query parameter on the URL and as a "code" field in the
        // body.
        if (AppConfig.config.is_preview_app()) {
            val sharedPrefs = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
            val code = sharedPrefs.getString(context.getString(R.string.previewCode), "")
            if (!code.isNullOrEmpty()) {
                url = "$url?code=$code"
                bodyParamJsonObject.put("code", code)
            }
        }

        // A new client with 2-minute connect, write and read timeouts is built on every call.
        val client: OkHttpClient = OkHttpClient.Builder()
                .connectTimeout(2, java.util.concurrent.TimeUnit.MINUTES)
                .writeTimeout(2, java.util.concurrent.TimeUnit.MINUTES)
                .readTimeout(2, java.util.concurrent.TimeUnit.MINUTES)
                .build()


        var request = Request.Builder()
                .addHeader("Version-No", "1")
                .addHeader("Platform", "ANDROID")
                .addHeader("Code-Version", "130")
                .addHeader("Content-Type", "application/json")

        // Caller headers are added after the defaults, and addHeader appends, so reusing a default
        // name such as Content-Type sends that header twice.
        if (headersParamJsonObject.length() > 0) {
            val iterator = headersParamJsonObject.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                val value = headersParamJsonObject.getString(key)
                request = request.addHeader(key, value)
            }

        }
        // The body is serialized only here, after app_key and code were put into it; moving this
        // line earlier would drop them.
        val jsonString = bodyParamJsonObject.toString()
        val body = jsonString.toRequestBody(MEDIA_TYPE)
        request.url(url).method("POST", body)


        // Observable.create defers the call to subscribe time, and it runs on whatever thread
        // subscribes.
        return Observable.create { subscriber ->
            executeRequest(client, request, subscriber)
        }
    }



    companion object {
        private fun executeRequest(client: OkHttpClient, request: Request.Builder, subscriber: ObservableEmitter<in String>) {
            var isSuccess = false
            try {


                val response = client.newCall(request.build()).execute()
                isSuccess = response.isSuccessful
                if (isSuccess) {
                    // A null body throws here, and the catch below turns that into onError.
                    val responseBody = response.body!!.string()
                    // A body that is not a JSON object, such as an array, throws a JSONException
                    // and goes to the catch block.
                    val responseJson = JSONObject(responseBody)

                    // An empty object "{}" has length 0, so it is treated as a failure even with
                    // HTTP 200.
                    if (responseJson.length() > 0) {
                        isSuccess = true
                        subscriber.onNext(responseBody)
                    } else {
                        isSuccess = false
                    }
                }

                if (!isSuccess) {
                    response.close()
                    // HTTP failures and empty JSON both end in a Throwable with an empty message,
                    // so subscribers cannot tell them apart.
                    subscriber.onError(Throwable(""))
                }


            } catch (e: Exception) {
                e.printStackTrace()
                subscriber.onError(e)
            }
        }

    }
}
