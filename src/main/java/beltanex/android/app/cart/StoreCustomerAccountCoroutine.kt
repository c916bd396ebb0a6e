package beltanex.android.app.cart

import android.os.Bundle

/**
 * Fetches the store customer account bundle and posts it, even when null.
 */
class StoreCustomerAccountCoroutine(
    private val viewModel: ShoppingCartPageViewModel
) {
    suspend fun runSuspending() {
        val bundle: Bundle? = viewModel.cartService.handleStoreCustomerAccountRequest()
        (viewModel.bundleLiveData as androidx.lifecycle.MutableLiveData<Bundle>).value = bundle
    }
}
