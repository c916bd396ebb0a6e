package ecommerce.plobalapps.shopify.buy3.cart;

import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.buy3.GraphClientAdapter;
import ecommerce.privaza.shopify.buy3.mapper.Preconditions;

import io.reactivex.Single;

/**
 * GraphCall to fetch shops.
 */
public final class ShopQuery {

    // Final Fields
    private final com.shopify.buy3.GraphClient client;

    /**
     * Initializes the query to fetch Shops.
     *
     * @param graphClient to be used for querying shops from the stores.
     */
    public ShopQuery(com.shopify.buy3.GraphClient graphClient) {
        // The client is required up front so every later fetch can assume it is present.
        this.client = Preconditions.checkNotNull(graphClient, "graphClient == null");
    }

    /**
     * Fetches shop information.
     *
     * @param definition of the shop query.
     * @return an observable for the asynchronous API call to fetch shop.
     */
    public Single<Storefront.Shop> fetchShop(final Storefront.ShopQueryDefinition definition) {
        // A null definition is rejected before any request is built.
        Preconditions.checkNotNull(definition, "query == null");
        return GraphClientAdapter
                .fromQueryCall(client
                        .queryGraph(Storefront.query(shopQuery -> selectShopFields(definition, shopQuery))))
                .map(Storefront.QueryRoot::getShop)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    private static void selectShopFields(Storefront.ShopQueryDefinition definition, final Storefront.QueryRootQuery shopQuery) {
        //noinspection SpellCheckingInspection
        shopQuery
                .shop(definition);
    }
}
