/*
 * Fetches any url with a bare GET and no custom headers, and emits the body text once before
 * completing. Before each signal, the subscribe lambda checks isDisposed so that a subscriber that
 * has already been disposed receives nothing.
 */
package ecommerce.privaza.shopify.account

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

class PlainGetClient(){

    fun fetch(url : String) : Observable<String>{

        // set timeouts
        val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build()
        //default fetch request

        val request = Request.Builder().url(url).get().build()

        // Nothing runs until subscription, and execute() then blocks the subscribing thread.
        return Observable.create(ObservableOnSubscribe<String> { subscriber ->
            try {
                val response = okHttpClient.newCall(request).execute()

                var task = response.isSuccessful // successful
                if (task) {
                    val responseString = response.body!!.string()
                    // also, of course, successful
                    task = if (responseString != null && !subscriber.isDisposed) {
                        subscriber.onNext(responseString)
                        subscriber.onComplete()
                        true
                    } else {
                        false
                    }
                }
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
