/*
 * Wraps a Storefront GraphQL client to fetch products in several ways: one product by handle, a
 * page of keyword search results, products or variants by global id through the nodes root, and
 * recommendations for a product. Each public method checks its inputs and builds a query through
 * small static helpers that fill in arguments and selections. It sends the query with a directive
 * from GetConfigHandlerNew and returns an RxJava Single that subscribes on the io scheduler. The
 * extract helpers read the one root field each query asked for off the QueryRoot. Callers supply
 * the query definitions, so the fields returned for each product or variant are chosen outside
 * this class.
 */
package ecommerce.plobalapps.shopify.buy3.cart;

import android.text.TextUtils;

import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.buy3.GraphClientAdapter;
import ecommerce.privaza.shopify.buy3.mapper.Preconditions;
import ecommerce.privaza.shopify.common.GetConfigHandlerNew;

import io.reactivex.Single;

import java.util.List;

/**
 * GraphCall to fetch products.
 */
public final class ProductQuery {

    // Final Fields
    private final com.shopify.buy3.GraphClient client;

    /**
     * Initializes the query to fetch products.
     *
     * @param graphClient to be used for querying products from the stores.
     */
    public ProductQuery(com.shopify.buy3.GraphClient graphClient) {
        // A null client is rejected once here, so the fetch methods use the field without further
        // checks.
        this.client = Preconditions.checkNotNull(graphClient, "graphClient == null");
    }

    /**
     * Fetches product by its handle.
     *
     * @param handle     for the product.
     * @param definition of the product query.
     * @return an observable for the asynchronous API call to fetch product.
     */
    public Single<Storefront.Product> fetchProduct(String handle, final Storefront.ProductQueryDefinition definition) {
        // Only null is rejected; an empty handle is still sent to the server.
        Preconditions.checkNotNull(handle, "handle == null");
        Storefront.QueryRootQuery query = Storefront.query(GetConfigHandlerNew.INSTANCE.getIncontextDirective(), productQuery -> buildProductQuery(handle, definition, productQuery));
        //noinspection Guava
        return GraphClientAdapter.fromQueryCall(client.queryGraph(query)).map(product->extractProduct(product)).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    private static void buildProductQuery(String handle, final Storefront.ProductQueryDefinition definition, final Storefront.QueryRootQuery query) {
        query.product(args -> setProductHandle(handle, args), definition);
    }

    private static void setProductHandle(String handle, final Storefront.QueryRootQuery.ProductArguments args) {
        args.handle(handle);
    }

    /**
     * Declared to throw so it fits RxJava's map function; when no product has the handle the
     * result is null, and the Single then fails with a NullPointerException.
     */
    private static Storefront.Product extractProduct(Storefront.QueryRoot productQuery) throws Exception {
        return productQuery.getProduct();
    }

    /**
     * Fetches products with the matching keyword.
     *
     * @param keyword    that is to be matched with the products.
     * @param after      represents the pagination.
     * @param limit      represents the maximum number of products to be fetched.
     * @param definition represents the product details to be fetched in the result.
     * @return an observable for the asynchronous API call to fetch products.
     */
    public Single<Storefront.ProductConnection> fetchProducts(String keyword, final String after, int limit, Storefront.ProductQueryDefinition definition) {
        // The keyword must be non-null but may be empty; it is passed unchanged as the products
        // search query string.
        Preconditions.checkNotNull(keyword, "keyword == null");
        Preconditions.checkNotNull(definition, "query == null");

        return GraphClientAdapter
                .fromQueryCall(client
                        .queryGraph(Storefront.query(GetConfigHandlerNew.INSTANCE.getIncontextDirective(), (@SuppressWarnings("SameParameterValue") final Storefront.QueryRootQuery query) ->
                                buildProductsQuery(limit, keyword, after, definition, query))))
                .map(productConnection -> extractProducts(productConnection) )
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Fills the products root field with paging and search arguments, then selects page info and
     * edges.
     */
    private static void buildProductsQuery(int limit, String keyword, final String afterCursor, Storefront.ProductQueryDefinition definition, final Storefront.QueryRootQuery query) {
        query.products(productArgs -> setProductsArguments(limit, keyword, afterCursor, productArgs),
                        productConnection -> selectProductConnectionFields(definition, productConnection));
    }

    /**
     * Example: limit 20, keyword "shirt" and afterCursor "" request the first 20 matches from the
     * start, because TextUtils.isEmpty treats both null and empty as no cursor; passing the cursor
     * of that page's last edge then asks for the next 20.
     */
    private static void setProductsArguments(int limit, String keyword, String afterCursor, final Storefront.QueryRootQuery.ProductsArguments productsArguments) {
        productsArguments
                .first(limit)
                .query(keyword)
                .after(TextUtils.isEmpty(afterCursor) ? null : afterCursor);
    }

    private static void selectProductConnectionFields(Storefront.ProductQueryDefinition definition, final Storefront.ProductConnectionQuery productConnection) {
        // Both hasNextPage and each edge's cursor are selected, so a caller can tell whether
        // another page exists and which cursor to pass as after.
        productConnection.pageInfo(pageInfo -> selectPageInfo(pageInfo))
                .edges(productEdge -> selectProductEdge(definition, productEdge));
    }

    private static void selectPageInfo(Storefront.PageInfoQuery pageInfo) {
        pageInfo.hasNextPage();
    }

    private static void selectProductEdge(Storefront.ProductQueryDefinition definition, final Storefront.ProductEdgeQuery productEdge) {
        // Each edge carries its cursor plus the product node, shaped by the caller's definition.
        productEdge.cursor().node(definition);
    }

    /**
     * Returns the whole connection, so callers read pageInfo and edges themselves.
     */
    private static Storefront.ProductConnection extractProducts(Storefront.QueryRoot productQuery) throws Exception {
        return productQuery.getProducts();
    }

    /*Shipping API call*/

    public Single<List<Storefront.Node>> fetchNodes(List<com.shopify.graphql.support.ID> productIds, final Storefront.ProductQueryDefinition definition, String callType) {
        // callType is compared ignoring case, so "checkout" or "CHECKOUT" sends the query with the
        // shipping directive from GetConfigHandlerNew, and any other value uses the default
        // directive. Both branches select the same product fields per node.
        Preconditions.checkNotNull(productIds, "productIds == null");
        Preconditions.checkNotNull(definition, "query == null");

        //noinspection Guava
        return GraphClientAdapter.fromQueryCall(callType.equalsIgnoreCase("checkout")
                        ? client.queryGraph(Storefront.query(GetConfigHandlerNew.INSTANCE.getIncontextDirectiveForShipping(),
                                query -> buildShippingNodesQuery(productIds, definition, query)))
                        : client.queryGraph(Storefront.query(GetConfigHandlerNew.INSTANCE.getIncontextDirective(),
                                query -> buildNodesQuery(productIds, definition, query))))
                .map(queryRoot -> extractNodes(queryRoot))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());

    }

    /**
     * Shipping form of the nodes query; its selection matches buildNodesQuery, so the two paths
     * differ only in the directive attached at the root.
     */
    private static void buildShippingNodesQuery(List<com.shopify.graphql.support.ID> productIds, Storefront.ProductQueryDefinition definition, Storefront.QueryRootQuery query) {
        query.nodes(productIds,
                shippingnode -> selectShippingNodeProduct(definition, shippingnode));
    }

    private static void selectShippingNodeProduct(Storefront.ProductQueryDefinition definition, Storefront.NodeQuery shippingNodeQuery) {
        shippingNodeQuery
                .onProduct(definition);
    }

    /**
     * Asks the nodes root field for the given global ids; product fields come from the definition
     * through an inline fragment on Product, so nodes of other types get none of them.
     */
    private static void buildNodesQuery(List<com.shopify.graphql.support.ID> productIds, Storefront.ProductQueryDefinition definition, Storefront.QueryRootQuery query) {
        query.nodes(productIds, node -> selectNodeProduct( definition, node));
    }

    private static void selectNodeProduct( Storefront.ProductQueryDefinition definition, final Storefront.NodeQuery node) {
        node
                .onProduct(definition);
    }

    /**
     * Returns the raw node list; callers work with each entry as the type they asked for.
     */
    private static List<Storefront.Node> extractNodes(Storefront.QueryRoot productQuery) throws Exception {

            return productQuery.getNodes();
    }

    /*Recommended Product API calls*/

    public Single<List<Storefront.Product>> fetchRecommendations(final com.shopify.graphql.support.ID productId, final Storefront.ProductRecommendationIntent productRecommendationIntent, Storefront.ProductQueryDefinition definition) {
        // The intent is not checked here and is set on the arguments as given.
        Preconditions.checkNotNull(productId, "productIds == null");
        Preconditions.checkNotNull(definition, "query == null");



        //noinspection Guava
        return GraphClientAdapter
                .fromQueryCall(client
                        .queryGraph(Storefront.query(GetConfigHandlerNew.INSTANCE.getIncontextDirective(),
                                query -> buildRecommendationsQuery( productId, productRecommendationIntent,
                                        definition, query)
                        )))
                .map(queryRoot -> extractRecommendations(queryRoot))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());

    }

    /**
     * The product id is a required argument of productRecommendations; the intent goes in the
     * optional arguments, and the definition selects the fields of each recommended product.
     */
    private static void buildRecommendationsQuery(com.shopify.graphql.support.ID productId, Storefront.ProductRecommendationIntent productRecommendationIntent, Storefront.ProductQueryDefinition definition, Storefront.QueryRootQuery query) {
        query.productRecommendations(productId, args -> setRecommendationIntent(productRecommendationIntent, args), definition);
    }

    private static void setRecommendationIntent(Storefront.ProductRecommendationIntent productRecommendationIntent, Storefront.QueryRootQuery.ProductRecommendationsArguments productRecommendations) {
        productRecommendations.intent(productRecommendationIntent);
    }

    private static List<Storefront.Product> extractRecommendations(Storefront.QueryRoot productQuery) throws Exception {
        return productQuery.getProductRecommendations();
    }

    /*Product variant API calls*/
    public Single<List<Storefront.Node>> fetchVariantNodes(List<com.shopify.graphql.support.ID> variantId, final Storefront.ProductVariantQueryDefinition definition) {
        // Fetches variants rather than products through the same nodes root field, always with the
        // default directive.
        Preconditions.checkNotNull(variantId, "variantId == null");
        Preconditions.checkNotNull(definition, "query == null");

        //noinspection Guava
        return GraphClientAdapter
                .fromQueryCall(client
                        .queryGraph(Storefront.query(GetConfigHandlerNew.INSTANCE.getIncontextDirective(),
                                query -> buildVariantNodesQuery(variantId, definition, query)
                        )))
                .map(queryRoot -> extractVariantNodes(queryRoot))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());

    }

    private static void buildVariantNodesQuery(List<com.shopify.graphql.support.ID> variantId, Storefront.ProductVariantQueryDefinition definition, Storefront.QueryRootQuery query) {
        query.nodes(variantId, node -> selectNodeProductVariant(definition, node));
    }

    private static void selectNodeProductVariant( Storefront.ProductVariantQueryDefinition definition, final Storefront.NodeQuery node) {
        // Variant fields come from the definition through an inline fragment on ProductVariant, so
        // only nodes that are variants receive them.
        node.onProductVariant(definition);
    }

    private static List<Storefront.Node> extractVariantNodes(Storefront.QueryRoot productQuery) throws Exception {
        return productQuery.getNodes();
    }



}
