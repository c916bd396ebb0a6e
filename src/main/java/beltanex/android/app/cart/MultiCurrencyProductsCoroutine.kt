/*
 * Posts the given product list, unchanged, as a success value on the view model's product list
 * data.
 */
package beltanex.android.app.cart

import privaza.android.baselib.model.ProductModel

class MultiCurrencyProductsCoroutine(
    private val products: ArrayList<ProductModel>,
    private val viewModel: ShoppingCartPageViewModel
) {
    suspend fun runSuspending() {
        viewModel.getProductListData().value =
            beltanex.android.app.cart.Resource.success(
                products
            )
    }
}
