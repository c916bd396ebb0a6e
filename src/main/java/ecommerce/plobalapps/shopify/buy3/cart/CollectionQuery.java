/*
 * Builds and runs a Storefront GraphQL query that loads one collection by its numeric id,
 * returning the collection's handle and the filters of its first 10 products as an RxJava Single.
 * fetchCollection turns the id into a global id. The static helpers then fill the query tree in
 * nesting order: the collection lookup, its id argument, its fields, the products limit and the
 * product connection's filters. The query carries the directive from GetConfigHandlerNew, and
 * subscription happens on the io scheduler.
 */
package ecommerce.plobalapps.shopify.buy3.cart;

import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.buy3.GraphClientAdapter;
import ecommerce.privaza.shopify.buy3.mapper.Preconditions;
import ecommerce.privaza.shopify.common.GetConfigHandlerNew;

import io.reactivex.Single;

public class CollectionQuery {

    private final com.shopify.buy3.GraphClient client;

    public CollectionQuery(com.shopify.buy3.GraphClient client) {
        // The checked client is returned and stored, so a null one is rejected here rather than at
        // the first fetch.
        this.client = Preconditions.checkNotNull(client, "graphClient == null");
    }

    public Single<Storefront.Collection> fetchCollection(String colllectionId, final Storefront.FilterQueryDefinition filterQueryDefinition) {
        Preconditions.checkNotEmpty(colllectionId, "Category id can't be empty");
        String collection = ("gid://shopify/Collection/" + colllectionId).trim();
        final com.shopify.graphql.support.ID id = new com.shopify.graphql.support.ID(collection);
        // If no collection matches, getCollection yields null, and RxJava's map then fails the
        // Single with a NullPointerException instead of emitting.
        return GraphClientAdapter
                .fromQueryCall(client
                        .queryGraph(Storefront.query(GetConfigHandlerNew.INSTANCE.getIncontextDirective(), (@SuppressWarnings("SameParameterValue") final Storefront.QueryRootQuery query) ->
                                buildCollectionQuery(id, filterQueryDefinition, query))))
                .map(Storefront.QueryRoot::getCollection)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    private static void buildCollectionQuery(final com.shopify.graphql.support.ID id, Storefront.FilterQueryDefinition filterQueryDefinition, final Storefront.QueryRootQuery query) {
        query.collection(
                args -> setCollectionId(id, args),
                productQuery -> selectCollectionFields(filterQueryDefinition, productQuery));
    }

    private static void setCollectionId(com.shopify.graphql.support.ID id, Storefront.QueryRootQuery.CollectionArguments args) {
        args.id(id);
    }

    private static void selectCollectionFields(Storefront.FilterQueryDefinition filterQueryDefinition, final Storefront.CollectionQuery collectionQuery) {
        //noinspection SpellCheckingInspection
        collectionQuery
                .handle() // Returns handle
                .products(productArgs -> limitProducts(productArgs),
                        productConnection -> selectProductConnectionFields(filterQueryDefinition, productConnection));
    }

    /**
     * Only the first 10 products are requested, and no after cursor is set, so later pages are not
     * fetched by this query.
     */
    private static void limitProducts(Storefront.CollectionQuery.ProductsArguments productsArguments) {
        productsArguments
                .first(10);
    }


    /**
     * Only the filters field is selected on the connection, shaped by the caller's definition; no
     * product nodes are requested.
     */
    private static void selectProductConnectionFields(Storefront.FilterQueryDefinition filterQueryDefinition, final Storefront.ProductConnectionQuery productConnection) {
        productConnection
                .filters(filterQueryDefinition);
    }


}
