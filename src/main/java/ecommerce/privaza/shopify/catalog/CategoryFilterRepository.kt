/*
 * Builds a filter query definition that selects each filter's id, label, type and values, runs it
 * through CollectionQuery for the given collection, and maps the answer with
 * ShopifyMapper.toFilters.
 */
package ecommerce.privaza.shopify.catalog

import com.shopify.buy3.GraphClient
import com.shopify.buy3.Storefront
import ecommerce.plobalapps.shopify.buy3.cart.CollectionQuery
import ecommerce.privaza.shopify.buy3.mapper.ShopifyMapper
import io.reactivex.Single
import privaza.android.baselib.model.FilterModel

/**
 * The Storefront filters of a collection (id, label, type and the values with their input JSON),
 * mapped to FilterModels.
 */
class CategoryFilterRepository(client: GraphClient) {

    private val collectionQuery = CollectionQuery(client)

    fun fetchFilters(categoryId: String): Single<List<FilterModel>> {
        // This selection decides which filter fields the answer carries; a field left out here is
        // absent when the mapper runs.
        val filterQuery = Storefront.FilterQueryDefinition { filter ->
            filter.id().label().type().values { value -> value.id().label().input() }
        }
        return collectionQuery.fetchCollection(categoryId, filterQuery).map { ShopifyMapper.toFilters(it) }
    }
}
