package ecommerce.privaza.shopify.account

import io.a.d_2
import io.a.f_2
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import privaza.android.baselib.cart.AppConfig

/**
 * Plain GET with only the shop-domain header; emits the response text.
 */
class ShopGetClient(private val url: String){

    fun fetch() : d_2<String>{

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

        return d_2.a(f_2<String> { subscriber ->
            try {
                val response = okHttpClient.newCall(request).execute()

                var task = response.isSuccessful // successful
                if (task) {
                    val responseString = response.body!!.string()
                    // also, of course, successful
                    task = if (responseString != null && !subscriber.isDisposed) {
                        subscriber.a(responseString)
                        true
                    } else {
                        false
                    }
                }
                // Errors after disposal are dropped rather than sent, so they are not raised as
                // undeliverable.
                if (!task && !subscriber.isDisposed) { // failure
                    subscriber.a(Throwable(""))
                }
            } catch (e : Exception){
                if(!subscriber.isDisposed) {
                    subscriber.a(e)
                }
            }
        })
    }

}
