/*
 * Reads a JSON config from the app's private SharedPreferences. When its integrations.shopify
 * block says show, it fetches recommendations for productId off the main thread and renders up to
 * limit rows into the container on the main thread. The subscription joins the caller's
 * CompositeDisposable, so disposing that stops a pending fetch from touching the views. The
 * container ends up visible only when at least one row was added.
 */
package beltanex.android.app.helpers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import beltanex.android.app.R
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.privaza.shopify.buy3.product.fetch.RecommendedProductsFetcher
import ecommerce.privaza.shopify.common.SDKUtility
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import privaza.android.baselib.cart.AnalyticsTracker
import privaza.android.baselib.model.ConfigModel

/**
 * Fills a page's extra block below an order: the products the shop recommends for one of the
 * order's products, as the page's config asks (integrations.shopify: show, type, limit). The
 * order details page reads the my-orders order_details config, the checkout complete page the
 * payment_success config.
 */
class OrderDetailsPageLoader(
    private val context: Context,
    private val pageKey: String,
    private val tracker: AnalyticsTracker,
    private val container: LinearLayout,
    private val inflater: LayoutInflater,
    private val productId: String,
    private val disposables: CompositeDisposable
) {

    fun load() {
        val prefs = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        val config = try {
            // A pageKey of exactly "order_details_page" reads the order_details entry, and any
            // other key reads payment_success. A missing entry becomes "{}" and unparsable JSON
            // becomes an empty object, and both stop at the next line.
            JSONObject(prefs.getString(if (pageKey == "order_details_page") "order_details" else "payment_success", "{}")!!)
        } catch (e: Exception) {
            JSONObject()
        }
        val shopify = config.optJSONObject("integrations")?.optJSONObject("shopify") ?: return
        // show defaults to false, so a block without it renders nothing and leaves the container
        // as it was.
        if (!shopify.optBoolean("show", false)) return
        val limit = shopify.optInt("limit", 4)
        val request = ConfigModel()
        // The type goes lower-cased into object2, so the default "RELATED" becomes "related";
        // limit defaults to 4 when absent.
        request.object2 = shopify.optString("type", "RELATED").lowercase()
        val fetcher = RecommendedProductsFetcher(SDKUtility.graphClient(), context, Utility.getInstance(context).getShop_url(), true)
        disposables.add(fetcher.fetchRecommendations(productId, request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ products ->
                container.removeAllViews()
                for (product in products.take(limit)) {
                    val row = inflater.inflate(R.layout.item_simple_row, container, false)
                    row.findViewById<TextView>(R.id.row_title).text = product.title
                    val variants = product.variantList
                    // Only the first variant's price is shown. A product without variants keeps
                    // the subtitle as the layout inflates it.
                    if (variants != null && variants.isNotEmpty()) {
                        val price = row.findViewById<TextView>(R.id.row_subtitle)
                        price.text = tracker.formatPrice(variants[0].price.toString())
                        price.visibility = View.VISIBLE
                    }
                    container.addView(row)
                }
                // Zero rows hide the container. A failed fetch also hides it, but it does not
                // clear rows that were shown before.
                container.visibility = if (container.childCount > 0) View.VISIBLE else View.GONE
            }, { container.visibility = View.GONE }))
    }
}
