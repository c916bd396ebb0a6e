package beltanex.android.app.cart

import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches the store customer account bundle and posts it, even when null.
 */
class StoreCustomerAccountCoroutine(
    private val viewModel: ShoppingCartPageViewModel
) {
    suspend fun runSuspending() {
        // a blocking request: off the main thread, where the answer is then posted
        val bundle: Bundle? = withContext(Dispatchers.IO) { viewModel.cartService.handleStoreCustomerAccountRequest() }
        (viewModel.bundleLiveData as androidx.lifecycle.MutableLiveData<Bundle>).value = bundle
    }
}
