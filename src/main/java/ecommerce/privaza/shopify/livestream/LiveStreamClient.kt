/*
 * A process-wide HTTP helper for the live-stream endpoints that returns response bodies through
 * RxJava Observables. Every call shares one OkHttpClient with one-minute timeouts and one
 * Request.Builder preset with a JSON content type and credential headers. The companion getter
 * creates the singleton lazily and stores it in LiveStreamClientHolder. fetchGet and postRequest
 * defer a blocking call until subscription. The execute methods build the request under a lock on
 * the shared builder, run it and pass the body through parseResponse.
 */
package ecommerce.privaza.shopify.livestream

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import privaza.android.baselib.cart.ApiCredentials

internal class LiveStreamClient {

    private var request: Request? = null
    private var client: OkHttpClient
    /**
     * Header values are read from ApiCredentials once, when the singleton is built, and later
     * changes there are not seen.
     */
    private val requestBuilder = Request.Builder().addHeader("content-type", "application/json").addHeader("api-key", ApiCredentials.api_key).addHeader("app-id", ApiCredentials.app_id)

    companion object {
        // The check and the creation run under one lock on the companion object, so concurrent
        // first calls end up with one instance.
        val instance: LiveStreamClient?
            get() {
                synchronized(this) {
                    if (LiveStreamClientHolder.instance == null) {
                        LiveStreamClientHolder.instance = LiveStreamClient()
                    }
                    return LiveStreamClientHolder.instance
                }
            }
    }

    init {
        client = OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.MINUTES)
            .writeTimeout(1, TimeUnit.MINUTES)
            .readTimeout(1, TimeUnit.MINUTES)
            .build()
    }

    /**
     * Deferred like postRequest: the blocking call runs on whichever thread subscribes, once per
     * subscription.
     */
    fun fetchGet(url: String): Observable<String> {
        return Observable.create<String> { subscriber -> executeGet(url, subscriber) }
    }

    fun postRequest(url: String, param: String): Observable<String> {
        return Observable.create<String> { subscriber -> executePost(param, url, subscriber) }
    }

    private fun executeGet(url: String, subscriber: ObservableEmitter<String>) {
        try {
            // Reuses the shared builder and the shared request field, so the build is done under a
            // lock and the call is taken before another thread can overwrite them.
            val call = synchronized(requestBuilder) {
                // Each call sets both URL and method, so a previous POST's body and method do not
                // carry into a GET, while the fixed headers do carry over.
                request = requestBuilder.url(url).get().build()
                client.newCall(request!!)
            }
            val response = call.execute()
            var status = response.isSuccessful
            if (status) {
                val json = parseResponse(response.body!!.string())
                if (json != null) {
                    subscriber.onNext(json)
                    return
                } else {
                    status = false
                }
            }
            if (!status) {
                subscriber.onError(Throwable(""))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            subscriber.onError(e)
        }
    }

    private fun executePost(param: String, url: String, subscriber: ObservableEmitter<String>) {
        try {
            val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
            val body = RequestBody.create(JSON, param)
            val call = synchronized(requestBuilder) {
                request = requestBuilder.url(url).post(body).build()
                client.newCall(request!!)
            }

            val response: Response
            var status: Boolean
            response = call.execute()
            status = response.isSuccessful

            if (status) {
                val json = parseResponse(response.body!!.string())
                if (json != null) {
                    subscriber.onNext(json)
                    return
                } else {
                    status = false
                }
            }

            if (!status) {
                subscriber.onError(Throwable(""))
            }

        } catch (e: Exception) {
            e.printStackTrace()
            subscriber.onError(e)
        }

    }

    /**
     * Returns the body unchanged, so subscribers get the raw response text.
     */
    fun parseResponse(response: String): String? {
        return response
    }

}
