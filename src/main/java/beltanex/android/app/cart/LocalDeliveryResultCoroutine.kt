/*
 * Turns a flagged result into a success or error value on the view model's ids data.
 */
package beltanex.android.app.cart

class LocalDeliveryResultCoroutine(
    private val result: Pair<Boolean, ArrayList<String>?>?,
    private val viewModel: ShoppingCartPageViewModel
) {
    suspend fun runSuspending() {
        if (result != null && result.first) {
            viewModel.getIdsData().value =
                beltanex.android.app.cart.Resource.success(
                    result?.second
                )
        } else if (result != null && !result.first){
            // On failure the first string of the list is the message, and a null list gives a null
            // message.
            viewModel.getIdsData().value =
                beltanex.android.app.cart.Resource.error(
                    null, result.second?.get(0)
                )

        } else {
            // A null result gets a fixed message.
            viewModel.getIdsData().value =
                beltanex.android.app.cart.Resource.error(
                    null, "Something went wrong"
                )

        }
    }
}
