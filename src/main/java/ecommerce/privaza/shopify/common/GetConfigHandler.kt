/*
 * Builds a ConfigModel for a feature key when subscribed, reading the SharedPreferences file named
 * after the package. The product key fills object1 with a JSON object, the checkout summary key
 * sets object2 to a boolean, and any other key emits an empty model.
 */
package ecommerce.privaza.shopify.common

import android.content.Context
import android.text.TextUtils
import ecommerce.privaza.shopify.R
import io.reactivex.Observable
import org.json.JSONObject
import privaza.android.baselib.model.ConfigModel

/**
 * One screen's settings by feature key, from what the init config stored: for the product list
 * ("product") object1 holds the filter switch, show_default_variant_only and the reviews
 * integration; for "checkout_summary_page" object2 says whether shipping rates are shown (a
 * shipping view type is configured). Emits one ConfigModel and completes.
 */
class GetConfigHandler(private val context: Context, private val featureKey: String, private val params: JSONObject) {

    fun sendRequest(): Observable<ConfigModel> = Observable.create { emitter ->
        try {
            val prefs = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
            val configModel = ConfigModel()
            // featureKey is compared with the text of the product string resource, so callers must
            // pass exactly that text.
            if (featureKey == context.getString(R.string.product)) {
                val config = JSONObject()
                config.put(context.getString(R.string.filter), prefs.getBoolean(context.getString(R.string.pref_is_plp_filter), false))
                config.put("show_default_variant_only", prefs.getBoolean("show_default_variant_only", false))
                val reviews = prefs.getString(context.getString(R.string.pref_pdp) + "reviews", "")
                // A missing or empty reviews preference becomes JSON null rather than an absent
                // key; stored text that is not a JSON object makes the constructor throw, which
                // the catch turns into onError.
                config.put("reviews", if (TextUtils.isEmpty(reviews)) JSONObject.NULL else JSONObject(reviews!!))
                configModel.object1 = config
            } else if (featureKey == "checkout_summary_page") {
                // Any non-empty stored shipping_view_type counts as true.
                configModel.object2 = !TextUtils.isEmpty(prefs.getString("shipping_view_type", ""))
            }
            emitter.onNext(configModel)
            emitter.onComplete()
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }
}
