/*
 * Performs a GET on the url fixed at construction, tags it with the shop-domain header from
 * AppConfig, and emits the response body through an Observable. Like PlainGetClient, it checks
 * isDisposed before every signal, so nothing is delivered after disposal. A non-2xx status or an
 * exception becomes onError. The header value is read each time fetch is called.
 */
package ecommerce.privaza.shopify.account

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import privaza.android.baselib.cart.AppConfig

class ShopGetClient(private val url: String){

    fun fetch() : Observable<String>{

        // set timeouts
        val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build()
        //default fetch request

        val request = Request.Builder().url(url).get()
                .addHeader("x-plobal-shop-url", AppConfig.clientBasicInfo.myshopify_domain)
                .build()

        return Observable.create(ObservableOnSubscribe<String> { subscriber ->
            try {
                // execute() blocks the subscribing thread, and each subscription repeats the
                // request.
                val response = okHttpClient.newCall(request).execute()

                var task = response.isSuccessful // successful
                if (task) {
                    val responseString = response.body!!.string()
                    // also, of course, successful
                    task = if (responseString != null && !subscriber.isDisposed) {
                        subscriber.onNext(responseString)
                        true
                    } else {
                        false
                    }
                }
                // When the subscriber is disposed, both the value and the error are suppressed, so
                // it sees no signal at all.
                if (!task && !subscriber.isDisposed) { // failure
                    subscriber.onError(Throwable(""))
                }
            } catch (e : Exception){
                if(!subscriber.isDisposed) {
                    subscriber.onError(e)
                }
            }
        })
    }

}
