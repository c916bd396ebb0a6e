/*
 * Sets the shipping address of a checkout through the checkoutShippingAddressUpdateV2 mutation and
 * hands back the updated checkout. updateShippingAddress builds the mutation, enqueues it with the
 * StorefrontClients callback handler and returns a Cancelable for the call. The response handler
 * maps the checkout, selected with CheckoutQueryFull, into the app's Checkout model.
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

/**
 * Shipping address update mutation.
 */
public class ShippingAddressUpdateMutation {

    /**
     * Supplies the handler on which responses are delivered to the callback.
     */
    private final StorefrontClients store;
    private final com.shopify.buy3.GraphClient client;

    public ShippingAddressUpdateMutation(StorefrontClients clients, com.shopify.buy3.GraphClient client) {
        this.store = clients;
        this.client = client;
    }
    /**
     * The mutation takes the address before the checkout id, the reverse of
     * updateShippingAddress's parameter order, so keep the arguments matched when editing either.
     */
    private static void buildShippingUpdateMutation(Storefront.MailingAddressInput mailingAddressInput, com.shopify.graphql.support.ID checkoutId, Storefront.MutationQuery rootQuery) {
        rootQuery
                .checkoutShippingAddressUpdateV2(mailingAddressInput, checkoutId, shippingaddressUpdate -> selectShippingPayloadFields(shippingaddressUpdate));
    }
    private static void selectShippingPayloadFields(final Storefront.CheckoutShippingAddressUpdateV2PayloadQuery shippingaddressUpdate) {
        shippingaddressUpdate
                .checkout(new CheckoutQueryFull());
    }
    /**
     * Returns right after enqueueing; the callback fires later, and calling cancel on the result
     * cancels the underlying call.
     */
    public Cancelable updateShippingAddress(com.shopify.graphql.support.ID checkoutId, Storefront.MailingAddressInput mailingAddress, final ResponseCallback<Checkout> callback) {
        final com.shopify.buy3.MutationGraphCall call = client.mutateGraph(Storefront.mutation(root -> buildShippingUpdateMutation(mailingAddress, checkoutId, root)));
        call.enqueue(store.getCallbackHandler(), response -> handleShippingResponse(callback, response));
        return call::cancel;
    }

    /**
     * A payload with a checkout yields onResponse with the mapped Checkout. Null data, a null
     * payload or a null checkout each give onError(null), and a failed call forwards its own
     * error.
     */
    private static Unit handleShippingResponse(ResponseCallback callback, com.shopify.buy3.GraphCallResult graphResponse) {
        if (graphResponse instanceof com.shopify.buy3.GraphCallResult.Success) {
            com.shopify.buy3.GraphCallResult.Success successResponse = (com.shopify.buy3.GraphCallResult.Success) graphResponse;
            Storefront.Mutation mutation = (Storefront.Mutation) successResponse.getResponse().getData();
            if (mutation != null && mutation.getCheckoutShippingAddressUpdateV2() != null) {
                if (mutation.getCheckoutShippingAddressUpdateV2().getCheckout() != null) {
                    callback.onResponse(ShopifyMapper.toCheckout(mutation.getCheckoutShippingAddressUpdateV2().getCheckout()));
                } else {
                    callback.onError(null);
                }
            } else {
                callback.onError(null);
            }
        } else {
            callback.onError(((com.shopify.buy3.GraphCallResult.Failure) graphResponse).getError());
        }
        // Unit.INSTANCE satisfies the Kotlin function type that enqueue takes as its callback.
        return Unit.INSTANCE;
    }

}
