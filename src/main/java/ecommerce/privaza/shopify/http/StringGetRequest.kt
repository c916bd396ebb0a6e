/*
 * Performs a plain GET and emits the raw body text as a single String through an RxJava
 * Observable, failing through onError on a non-2xx status or on any exception.
 */
package ecommerce.privaza.shopify.http

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

class StringGetRequest (private val url: String){
    fun send(): Observable<String> {
        // Timeouts here are one minute each, half those of the JSON requests.
        val client = OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.MINUTES)
            .writeTimeout(1, TimeUnit.MINUTES)
            .readTimeout(1, TimeUnit.MINUTES)
            .build()

        val request = Request.Builder()
            .url(url)
            .get()
            .build()
        // Each subscription executes the same built Request again, so subscribing twice sends two
        // GETs.
        return Observable.create { subscriber ->
            performCall(client, request, this, subscriber)
        }
    }

    private fun performCall(
        client: OkHttpClient,
        request: Request,
        stringGetRequest: StringGetRequest,
        subscriber: ObservableEmitter<String>
    ) {
        try {
            val response = client.newCall(request).execute()
            var isResponseSuccess = response.isSuccessful
            if (response.isSuccessful) {
                // The whole body is read into memory unparsed, so an empty body emits an empty
                // string.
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
