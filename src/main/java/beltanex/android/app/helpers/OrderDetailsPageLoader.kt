package beltanex.android.app.helpers

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import ecommerce.privaza.shopify.buy3.product.fetch.RecommendedProductsFetcher
import ecommerce.privaza.shopify.common.SDKUtility
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import beltanex.android.app.R
import privaza.android.baselib.cart.AnalyticsTracker
import privaza.android.baselib.cart.AppConfig
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.ProductModel

/**
 * The part of an order page (the order details page or the checkout's completion page) that
 * follows the order: the shop's recommendations for the order's product, each with its title and
 * price, added to the container under a heading. Nothing is added when the shop has none.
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
        SDKUtility.getInstance(context.applicationContext)
        val shopName = AppConfig.appModel.getName() ?: ""
        disposables.add(
            RecommendedProductsFetcher(SDKUtility.graphClient(), context.applicationContext, shopName, true)
                .fetchRecommendations(productId, ConfigModel())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ products -> show(products) }, { })
        )
    }

    private fun show(products: ArrayList<ProductModel>) {
        if (products.isEmpty()) return
        val heading = TextView(context)
        heading.text = context.getString(R.string.you_may_also_like)
        heading.tag = pageKey
        container.addView(heading)
        for (product in products) {
            val row = TextView(context)
            val price = product.variantList?.firstOrNull()?.price
            row.text = Html.fromHtml(product.title ?: "").toString() + if (price != null) "  " + tracker.formatPrice(price.toString()) else ""
            container.addView(row)
        }
    }
}
