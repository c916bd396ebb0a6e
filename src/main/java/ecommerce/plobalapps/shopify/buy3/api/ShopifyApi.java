/*
 * Holds only nested types; the private constructor means no ShopifyApi is ever created, and
 * callers refer to ShopifyApi.Cancelable and ShopifyApi.ResponseCallback.
 */
package ecommerce.plobalapps.shopify.buy3.api;

/** The callback and cancel handle of the Storefront calls made with callbacks. */
public final class ShopifyApi {
    private ShopifyApi() {
    }

    /** Cancels the call it was returned by. */
    public interface Cancelable {
        void cancel();
    }

    /** Receives a call's mapped answer, or the error (null when the answer held nothing usable). */
    public interface ResponseCallback<T> {
        void onResponse(T response);

        void onError(Throwable error);
    }
}
