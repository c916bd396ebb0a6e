/*
 * Fetches and saves the swatch settings on each subscription.
 */
package ecommerce.plobalapps.shopify.modules.search

import android.content.Context
import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import privaza.android.baselib.cart.AppConfig
import privaza.android.baselib.model.ConfigModel

/**
 * Loads the swatch settings (option name to swatch colours and images) for the shop from the
 * integration's url, stores them under "variant_swatch_king_config" and emits them as object1.
 */
class VariantSwatchKingPresenter(private val context: Context, private val integrationConfig: JSONObject) {

    /**
     * The blocking call runs on the subscribing thread, so subscribe off the main thread. Every
     * failure, including a missing url, goes to onError.
     */
    fun getConfig(): Observable<ConfigModel> = Observable.create { emitter ->
        try {
            val url = integrationConfig.getString("url") + "?shop=" + AppConfig.clientBasicInfo.myshopify_domain
            val response = OkHttpClient().newCall(Request.Builder().url(url).get().build()).execute()
            // Non-2xx answers fail as "HTTP <code>".
            if (!response.isSuccessful) throw Exception("HTTP " + response.code)
            val config = JSONObject(response.body!!.string())
            // Unlike the image automator, only the fetched config is saved here, and
            // integrationConfig is left unchanged.
            context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).edit()
                .putString("variant_swatch_king_config", config.toString()).apply()
            val model = ConfigModel()
            model.object1 = config
            emitter.onNext(model)
            emitter.onComplete()
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }
}
