/*
 * Fetches product recommendations for every integration model at once on the IO dispatcher. Each
 * job adds one (products, integration) pair to a shared list. The list is then posted as a success
 * if it holds anything and as an error otherwise. coroutineScope makes the posting wait until
 * every job has finished. If a job throws, the scope cancels the rest, and the exception leaves
 * runSuspending before anything is posted.
 */
package beltanex.android.app.cart

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.ProductModel

class ProductRecommendationsCoroutine(
    private val integrationsModels: ArrayList<IntegrationsModel>?,
    private val results: ArrayList<Pair<ArrayList<ProductModel>, IntegrationsModel>>,
    private val viewModel: ShoppingCartPageViewModel,
    private val cartJson: String
) {
    suspend fun runSuspending() {

        coroutineScope {
            // integrationsModels must not be null, or the !! throws. There is one job per index,
            // so 3 models give 3 parallel requests.
            val jobs = List(integrationsModels?.size!!) { i ->
                async(Dispatchers.IO) {
                    return@async ProductRecommendationFetchCoroutine(
                        results = results,
                        viewModel = viewModel,
                        integrationsModels = integrationsModels,
                        index = i,
                        cartJson = cartJson
                    ).runSuspending()
                }
            }
            jobs.awaitAll()
        }

        // Each job adds exactly one pair, so an empty starting list ends as an error only when
        // there were no integration models.
        if (results.size > 0) {
            viewModel.getProductRecommendationsData().value =
                beltanex.android.app.cart.Resource.success(
                    results
                )
        } else {
            viewModel.getProductRecommendationsData().value =
                beltanex.android.app.cart.Resource.error(
                    results, ""
                )
        }
    }

    class ProductRecommendationFetchCoroutine(
        private val results: ArrayList<Pair<ArrayList<ProductModel>, IntegrationsModel>>,
        private val viewModel: ShoppingCartPageViewModel,
        private val integrationsModels: ArrayList<IntegrationsModel>,
        private val index: Int,
        private val cartJson: String
    ) {
        suspend fun runSuspending(): Boolean {
            val integrationsModel = integrationsModels[index]
            val recommendation = viewModel.cartService.productRecommendationIntegrationRequest(
                integrationsModel = integrationsModel,
                inputId = cartJson)
            // Requests run in parallel, so adds to the shared list are serialized
            return synchronized(results) {
                // Pairs land in completion order, not index order, and a null product list is
                // stored as an empty one.
                results.add(Pair(recommendation.first ?: ArrayList(), recommendation.second))
            }
        }
    }
}
