/*
 * Strips the product gid prefix so the fetcher gets the plain number, fetches it through
 * ProductByIdsFetcher with an empty ConfigModel, and returns the matching product from the result.
 */
package ecommerce.privaza.shopify.common

import android.content.Context
import ecommerce.privaza.shopify.buy3.product.fetch.ProductByIdsFetcher
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.ProductModel

/**
 * Loads one product of a cart line from the Storefront by id (a gid or the plain number), with all
 * its variants, for a line the device's cart does not hold yet. Blocks the calling thread.
 */
object HomeManager {

    fun getProductFromCollectionProductList(context: Context, productId: String, variantId: String): ProductModel {
        val id = productId.replace("gid://shopify/Product/", "")
        val products = ProductByIdsFetcher(SDKUtility.graphClient(), context, "", false).fetchByIds(id, ConfigModel()).blockingGet()
        // Either id form matches; first throws NoSuchElementException when nothing matches, for
        // example on an empty result.
        return products.first { it.product_id == id || it.product_id == productId }
    }
}
