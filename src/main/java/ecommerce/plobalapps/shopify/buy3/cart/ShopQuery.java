package ecommerce.plobalapps.shopify.buy3.cart;

import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.buy3.GraphClientAdapter;
import ecommerce.plobalapps.shopify.buy3.mapper.Preconditions;

import io.a.j_2;

/**
 * GraphCall to fetch shops.
 */
public final class ShopQuery {

    // Final Fields
    private final com.shopify.buy3.i client;

    /**
     * Initializes the query to fetch Shops.
     *
     * @param graphClient to be used for querying shops from the stores.
     */
    public ShopQuery(com.shopify.buy3.i graphClient) {
        // The client is required up front so every later fetch can assume it is present.
        this.client = Preconditions.checkNotNull(graphClient, "graphClient == null");
    }

    /**
     * Fetches shop information.
     *
     * @param definition of the shop query.
     * @return an observable for the asynchronous API call to fetch shop.
     */
    public j_2<Storefront.Shop> fetchShop(final Storefront.ShopQueryDefinition definition) {
        // A null definition is rejected before any request is built.
        Preconditions.checkNotNull(definition, "query == null");
        return GraphClientAdapter
                .fromQueryCall(client
                        .a(Storefront.query(shopQuery -> selectShopFields(definition, shopQuery))))
                .b(Storefront.QueryRoot::getShop)
                .a(io.a.i.a_2.b());
    }

    private static void selectShopFields(Storefront.ShopQueryDefinition definition, final Storefront.QueryRootQuery shopQuery) {
        //noinspection SpellCheckingInspection
        shopQuery
                .shop(definition);
    }
}
