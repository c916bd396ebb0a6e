/*
 * Attaches a customer to a checkout by sending a customer access token through the
 * checkoutCustomerAssociateV2 mutation. associateCustomer builds the mutation, enqueues it with
 * the StorefrontClients callback handler and returns a Cancelable for the call. On success the
 * handler maps the returned checkout, selected with CheckoutQueryFull, into the app's Checkout
 * model and passes it to the callback.
 */
package ecommerce.plobalapps.shopify.buy3.mutation;

import kotlin.Unit;

import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.buy3.api.ShopifyApi.Cancelable;
import ecommerce.plobalapps.shopify.buy3.api.ShopifyApi.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.query.CheckoutQueryFull;
import ecommerce.privaza.shopify.buy3.model.Checkout;
import ecommerce.privaza.shopify.buy3.mapper.ShopifyMapper;
import ecommerce.plobalapps.shopify.buy3.mapper.StorefrontClients;

public final class CustomerAssociateMutation {
    private final StorefrontClients store;
    private final com.shopify.buy3.GraphClient client;

    public CustomerAssociateMutation(StorefrontClients clients, com.shopify.buy3.GraphClient client) {
        this.store = clients;
        this.client = client;
    }

    /**
     * The checkout id and token go into the mutation as given; this class does not check them for
     * null or empty.
     */
    private static void buildAssociateMutation(com.shopify.graphql.support.ID checkoutId, String customerAccessToken, Storefront.MutationQuery rootQuery) {
        rootQuery
                .checkoutCustomerAssociateV2(checkoutId, customerAccessToken, payload -> selectCheckoutFields(payload));
    }
    private static void selectCheckoutFields(final Storefront.CheckoutCustomerAssociateV2PayloadQuery payloadQuery) {
        payloadQuery.checkout(new CheckoutQueryFull());
    }

    public Cancelable associateCustomer(com.shopify.graphql.support.ID checkoutId, String customerAccessToken,final ResponseCallback<Checkout> callback) {
        final com.shopify.buy3.MutationGraphCall call = client.mutateGraph(Storefront.mutation(root -> buildAssociateMutation(checkoutId, customerAccessToken, root)));
        call.enqueue(store.getCallbackHandler(), response -> handleAssociateResponse(callback, response));
        // The method returns right after enqueueing, and canceling the returned handle cancels the
        // underlying call.
        return call::cancel;
    }

    /**
     * Only the response data decides the outcome. A mutation whose payload has a non-null checkout
     * is mapped and delivered, while null data, a null payload or a null checkout each give
     * onError(null).
     */
    private static Unit handleAssociateResponse(ResponseCallback callback, com.shopify.buy3.GraphCallResult graphResponse) {
        if (graphResponse instanceof com.shopify.buy3.GraphCallResult.Success) {
            com.shopify.buy3.GraphCallResult.Success successResponse = (com.shopify.buy3.GraphCallResult.Success) graphResponse;
            Storefront.Mutation mutation = (Storefront.Mutation) successResponse.getResponse().getData();
            if (mutation != null && mutation.getCheckoutCustomerAssociateV2() != null) {
                if (mutation.getCheckoutCustomerAssociateV2().getCheckout() != null) {
                    callback.onResponse(ShopifyMapper.toCheckout(mutation.getCheckoutCustomerAssociateV2().getCheckout()));
                } else {
                    callback.onError(null);
                }
            } else {
                callback.onError(null);
            }
        } else {
            // A failed call forwards the library's error unchanged.
            callback.onError(((com.shopify.buy3.GraphCallResult.Failure) graphResponse).getError());
        }
        return Unit.INSTANCE;
    }

}
