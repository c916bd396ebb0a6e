/*
 * Performs a GET on the given url with the app's API credentials, shop domain and client version
 * headers, and exposes the response body as an Observable<String>. fetch builds a new OkHttp
 * client and request on every call, but nothing is sent until the Observable is subscribed. Each
 * subscription then runs the blocking call on the subscribing thread. A 2xx body passes through
 * transformResponse before it is emitted, and any other status or thrown exception reaches the
 * subscriber as onError.
 */
package ecommerce.privaza.shopify.account

import android.content.Context
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import privaza.android.baselib.cart.ApiCredentials
import privaza.android.baselib.cart.AppConfig

class ApiKeyGetClient(private var url: String,
                      private val context: Context){

    fun fetch() : Observable<String>{

        // set timeouts
        val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build()
        //default fetch request

        val request = Request.Builder().get()
                .addHeader("content-type", "application/json")
                .addHeader("api-key", ApiCredentials.api_key)
                .addHeader("app-id", ApiCredentials.app_id)
                .addHeader("x-plobal-shop-url", AppConfig.clientBasicInfo.myshopify_domain)
                .addHeader("Version-No",  "1")
                .addHeader("Platform",  "ANDROID")
                .addHeader("Code-Version", "130")
                .url(url).build()

            return Observable.create(ObservableOnSubscribe<String> { subscriber ->
                try {
                    // execute() blocks, so callers choose the thread with subscribeOn. The header
                    // values were read from ApiCredentials and AppConfig when fetch built the
                    // request, not at subscription.
                    val response  = okHttpClient.newCall(request).execute()

                    var task = response.isSuccessful // successful
                    if (task) {
                        // transformResponse is the place to reshape the body before it is emitted;
                        // as written it returns the text unchanged.
                        val responseString  = transformResponse(response.body!!.string())
                        // also, of course, successful
                        task = if (responseString != null) {
                            subscriber.onNext(responseString)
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

    fun transformResponse(response: String): String{
        return response
    }

}
