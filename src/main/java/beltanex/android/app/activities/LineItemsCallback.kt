/*
 * Fills in line item titles from a product lookup, then shows the items in the review list. Each
 * returned product is matched against item ids with the global-id prefix stripped, and the
 * matching item takes the product's title. On failure no titles are changed, but the list is still
 * shown with the items as they are.
 */
package beltanex.android.app.activities

import android.view.View
import ecommerce.privaza.shopify.buy3.model.LineItem
import privaza.android.baselib.callbacks.TaskCallback
import privaza.android.baselib.model.ProductModel

class LineItemsCallback(private val items: List<LineItem>,
                        private val activity: SinglePageCheckoutActivity) : TaskCallback {
    override fun onTaskCompleted(response: Any) {
        val products = response as ArrayList<ProductModel>
        for (product in products) {
            for (item in items) {
                var productId = item.productId
                // line items may carry the Shopify global id, products only the bare id
                if (productId.contains("gid://shopify/Product/")) productId = productId.replace("gid://shopify/Product/", "")
                // break ends the search at the first match, so if two items share a product id,
                // only the first gets the title.
                if (product.product_id.equals(productId)) {
                    item.title = product.title
                    break
                }
            }
        }
        activity.binding!!.reviewRecycler.visibility = View.VISIBLE
        activity.binding!!.reviewRecycler.adapter = SinglePageCheckoutActivity.CartAdapter(activity.applicationContext, items)
    }

    override fun onTaskFailed(response: Any) {
        activity.binding!!.reviewRecycler.visibility = View.VISIBLE
        activity.binding!!.reviewRecycler.adapter = SinglePageCheckoutActivity.CartAdapter(activity.applicationContext, items)
    }
}
