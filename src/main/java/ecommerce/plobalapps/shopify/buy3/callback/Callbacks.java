/*
 * Holds only ResultCallback, which CustomerErrors fills: onFailure's ResponseModel carries the
 * message and, for a refused request, the shop's error code name.
 */
package ecommerce.plobalapps.shopify.buy3.callback;

import privaza.android.baselib.model.ResponseModel;

/** Callbacks of the customer mutations and queries. */
public final class Callbacks {
    private Callbacks() {
    }

    /** The result, or the error with the failure the server described (null when none). */
    public interface ResultCallback<T> {
        void onSuccess(T result);

        void onFailure(Throwable error, ResponseModel response);
    }
}
