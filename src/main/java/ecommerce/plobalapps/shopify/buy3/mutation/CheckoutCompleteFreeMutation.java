/*
 * Completes a checkout that needs no payment by sending the checkoutCompleteFree mutation and
 * delivering the result through a ResponseCallback. completeFreeCheckout builds the mutation and
 * enqueues it with the callback handler from StorefrontClients. It then returns a Cancelable bound
 * to that call. The response handler wraps a returned checkout in a ConfigModel; otherwise it
 * reports the first error message it finds, or null.
 */
package ecommerce.plobalapps.shopify.buy3.mutation;

import kotlin.Unit;

import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.buy3.api.ShopifyApi.Cancelable;
import ecommerce.plobalapps.shopify.buy3.api.ShopifyApi.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.query.CheckoutQueryFull;
import ecommerce.privaza.shopify.buy3.mapper.ShopifyMapper;
import ecommerce.plobalapps.shopify.buy3.mapper.StorefrontClients;

import java.util.List;

import privaza.android.baselib.model.ConfigModel;

public final class CheckoutCompleteFreeMutation {
    /**
     * Supplies the handler on which the response callback is delivered.
     */
    private final StorefrontClients store;
    private final com.shopify.buy3.GraphClient client;

    public CheckoutCompleteFreeMutation(StorefrontClients clients, com.shopify.buy3.GraphClient client) {
        this.store = clients;
        this.client = client;
    }



    /**
     * This mutation is for free products
     * @param checkoutId
     * @param query
     */

    private static void buildCompleteFreeMutation(com.shopify.graphql.support.ID checkoutId, Storefront.MutationQuery query) {
        // The payload selection asks only for the checkout, using the fields defined by
        // CheckoutQueryFull.
        query.checkoutCompleteFree(checkoutId, payload -> selectCheckoutFreeFields(payload));
    }

    private static void selectCheckoutFreeFields(Storefront.CheckoutCompleteFreePayloadQuery q) {
        q
                .checkout(new CheckoutQueryFull());
    }

    public Cancelable completeFreeCheckout(com.shopify.graphql.support.ID checkoutId, final ResponseCallback<ConfigModel> callback) {
        final com.shopify.buy3.MutationGraphCall call = client.mutateGraph(Storefront.mutation(root -> buildCompleteFreeMutation(checkoutId, root)));
        call.enqueue(store.getCallbackHandler(), response -> handleFreeCheckoutResponse(callback, response));
        // The method reference makes canceling the returned handle cancel the underlying call; the
        // method itself returns right after enqueueing.
        return call::cancel;
    }

    /**
     * Error precedence works as follows. A failed call passes its own error. Top-level GraphQL
     * errors come next, giving the first error's message. A payload with a checkout then succeeds.
     * After that comes the first checkout user error's message, and anything else calls onError
     * with null.
     */
    private static Unit handleFreeCheckoutResponse(ResponseCallback callback, com.shopify.buy3.GraphCallResult graphResponse) {
        if (graphResponse instanceof com.shopify.buy3.GraphCallResult.Success) {
            com.shopify.buy3.GraphCallResult.Success successResponse = (com.shopify.buy3.GraphCallResult.Success) graphResponse;
            if(!successResponse.getResponse().getHasErrors()) {
                Storefront.Mutation apiResponse = (Storefront.Mutation) successResponse.getResponse().getData();
                if (apiResponse.getCheckoutCompleteFree() != null
                        && apiResponse.getCheckoutCompleteFree().getCheckout() != null) {
                    ConfigModel model = new ConfigModel();
                    // The mapped checkout goes in object1; object2 is left unset for this
                    // mutation.
                    model.object1 = ShopifyMapper.toCheckout(apiResponse.getCheckoutCompleteFree().getCheckout());
                    callback.onResponse(model);
                } else if (apiResponse.getCheckoutCompleteFree() != null) {
                    List<Storefront.CheckoutUserError> list = apiResponse.getCheckoutCompleteFree().getCheckoutUserErrors();
                    // Only the first user error is reported; an empty or null list gives
                    // onError(null).
                    if(list != null && list.size() > 0) {
                        callback.onError(new Throwable(list.get(0).getMessage()));
                    } else {
                        callback.onError(null);
                    }
                } else {
                    callback.onError(null);
                }
            }else {
                List userErrors = successResponse.getResponse().getErrors();
                if(userErrors != null && userErrors.size() > 0) {
                    callback.onError(new Throwable(((com.shopify.graphql.support.Error) userErrors.get(0)).message()));
                } else {
                    callback.onError(null);
                }

            }
        } else {
            callback.onError(((com.shopify.buy3.GraphCallResult.Failure) graphResponse).getError());
        }
        // Unit.INSTANCE satisfies the Kotlin function type that enqueue takes as its callback.
        return Unit.INSTANCE;
    }
}
