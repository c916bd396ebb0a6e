/*
 * Holds only ProductsCallback; since every onResponse value is typed Object, each receiver casts
 * them to the types its fetcher actually passes.
 */
package ecommerce.plobalapps.shopify.buy3.callback;

/** Callbacks of the collection product fetchers. */
public final class ApiCallbacks {
    private ApiCallbacks() {
    }

    /**
     * One page of products: the product list, the currency they are priced in, whether the last
     * page was reached, and the collection's details.
     */
    public interface ProductsCallback {
        void onResponse(Object products, Object currentCurrency, Object hasReachedEnd, Object userData);

        void onError(Throwable error);
    }
}
