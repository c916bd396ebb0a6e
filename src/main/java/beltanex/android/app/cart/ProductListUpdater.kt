/*
 * Acts as the products-request observer: a successful result makes the cart adapter redraw its
 * whole list, and any other status does nothing.
 */
package beltanex.android.app.cart

import beltanex.android.app.adapter.CartProductsAdapter
import privaza.android.baselib.model.ProductModel

// Refreshes the cart products list once the products request succeeds.
internal class ProductListUpdater(private val fragment: ShoppingCartFragment, private val adapter: CartProductsAdapter) : (Resource<ArrayList<ProductModel>>) -> Unit {

    override fun invoke(res: Resource<ArrayList<ProductModel>>) = onProductsResult(res)

    private fun onProductsResult(res: Resource<ArrayList<ProductModel>>) {
        when (res.status) {
            // The result's data is not read here; the adapter is only told its data changed.
            RequestStatus.SUCCESS -> adapter.notifyDataSetChanged()
            else -> {
            }
        }
    }
}
