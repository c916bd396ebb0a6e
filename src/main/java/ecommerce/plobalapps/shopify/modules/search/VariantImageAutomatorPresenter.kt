/*
 * getConfig makes one blocking GET when subscribed, saves the result in two places and emits it
 * once.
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
 * Loads the variant image automator's settings for the shop from the integration's url and keeps
 * them in the stored integration object under "variant_image_automator_config", where the product
 * image loader reads them. Emits them as object1.
 */
class VariantImageAutomatorPresenter(private val context: Context, private val integrationConfig: JSONObject) {

    /**
     * execute blocks the thread the subscription runs on. On Android that must not be the main
     * thread, or the request throws and reaches onError.
     */
    fun getConfig(): Observable<ConfigModel> = Observable.create { emitter ->
        try {
            // A missing "url" throws JSONException, which ends in onError.
            val url = integrationConfig.getString("url") + "?shop=" + AppConfig.clientBasicInfo.myshopify_domain
            val response = OkHttpClient().newCall(Request.Builder().url(url).get().build()).execute()
            // Any non-2xx answer becomes an error such as "HTTP 404".
            if (!response.isSuccessful) throw Exception("HTTP " + response.code)
            // A body that is not a JSON object throws here and also goes to onError.
            val config = JSONObject(response.body!!.string())
            // This changes the JSONObject the caller passed in, so the caller sees the config on
            // it too.
            integrationConfig.put("variant_image_automator_config", config)
            // The whole integration object, its url included, is saved under
            // "variant_image_automator"; apply writes in the background.
            context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).edit()
                .putString("variant_image_automator", integrationConfig.toString()).apply()
            val model = ConfigModel()
            model.object1 = config
            emitter.onNext(model)
            emitter.onComplete()
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }
}
