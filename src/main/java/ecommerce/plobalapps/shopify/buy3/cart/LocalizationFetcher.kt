/*
 * Runs a Storefront localization query through a GraphClient and returns a Single holding the
 * query root's localization. The request carries an @inContext country directive only when a
 * country code is given. The call is subscribed on the IO scheduler.
 */
package ecommerce.plobalapps.shopify.buy3.cart

import com.shopify.buy3.GraphClient
import com.shopify.buy3.QueryGraphCall
import com.shopify.buy3.Storefront
import ecommerce.plobalapps.shopify.buy3.GraphClientAdapter
import ecommerce.privaza.shopify.buy3.mapper.Preconditions
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single

class LocalizationFetcher {
    /**
     * This constructor leaves graphClient null, so fetchLocalization then fails at the non-null
     * assertion.
     */
    constructor()
    constructor(graphClient: GraphClient) : this() {
        this.graphClient = Preconditions.checkNotNull(graphClient, "graphClient == null")
    }

    private var graphClient: GraphClient? = null

    fun fetchLocalization(definition: Storefront.LocalizationQueryDefinition?, countrySpecified: String): Single<Storefront.Localization> {
        val inCtx = Storefront.InContextDirective()
        // An empty string leaves the directive's country unset, so no directive is sent.
        if(countrySpecified.isNotEmpty())
            inCtx.country = Storefront.CountryCode.fromGraphQl(countrySpecified)

        val inContextDirectiveList = if (inCtx.country != null) listOf(inCtx)
        else emptyList()

        val call = graphClient!!.queryGraph(
                Storefront.query(inContextDirectiveList) { root -> addLocalizationQuery(definition, root) }) as QueryGraphCall

        // subscribeOn(io) moves the query off the caller's thread; downstream operators still need
        // their own observeOn.
        return GraphClientAdapter.rxGraphQueryCall(call)
                .map { response -> (response as Storefront.QueryRoot).localization }
                .subscribeOn(Schedulers.io())
    }

    private fun addLocalizationQuery(definition: Storefront.LocalizationQueryDefinition?, root: Storefront.QueryRootQuery) {
        root.localization(definition)
    }
}
