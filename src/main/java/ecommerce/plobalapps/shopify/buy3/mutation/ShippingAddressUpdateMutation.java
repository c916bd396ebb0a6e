package ecommerce.plobalapps.shopify.buy3.mutation;

import c.ak;

import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.buy3.api.ShopifyApi.Cancelable;
import ecommerce.plobalapps.shopify.buy3.api.ShopifyApi.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.fragment.CheckoutFragment;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.mapper.ShopifyMapper;
import ecommerce.plobalapps.shopify.buy3.mapper.StorefrontClients;

/**
 * Shipping address update mutation.
 */
public class ShippingAddressUpdateMutation {

    /**
     * Handler source for delivering callbacks; not used until a call is made.
     */
    private final StorefrontClients store;
    private final com.shopify.buy3.i client;

    public ShippingAddressUpdateMutation(StorefrontClients clients, com.shopify.buy3.i client) {
        this.store = clients;
        this.client = client;
    }
    /**
     * The address input comes first and the checkout id second, matching the V2 mutation
     * signature.
     */
    private static void buildShippingUpdateMutation(Storefront.MailingAddressInput mailingAddressInput, com.shopify.a.a.e_2 checkoutId, Storefront.MutationQuery rootQuery) {
        rootQuery
                .checkoutShippingAddressUpdateV2(mailingAddressInput, checkoutId, shippingaddressUpdate -> selectShippingPayloadFields(shippingaddressUpdate));
    }
    private static void selectShippingPayloadFields(final Storefront.CheckoutShippingAddressUpdateV2PayloadQuery shippingaddressUpdate) {
        shippingaddressUpdate
                .checkout(new CheckoutFragment());
    }
    /**
     * Sends the new shipping address for the checkout and returns the updated checkout through the
     * callback.
     */
    public Cancelable updateShippingAddress(com.shopify.a.a.e_2 checkoutId, Storefront.MailingAddressInput mailingAddress, final ResponseCallback<Checkout> callback) {
        final com.shopify.buy3.p call = client.a(Storefront.mutation(root -> buildShippingUpdateMutation(mailingAddress, checkoutId, root)));
        call.a(store.getCallbackHandler(), response -> handleShippingResponse(callback, response));
        return call::a;
    }

    private static ak handleShippingResponse(ResponseCallback callback, com.shopify.buy3.h graphResponse) {
        if (graphResponse instanceof com.shopify.buy3.h.b_2) {
            com.shopify.buy3.h.b_2 successResponse = (com.shopify.buy3.h.b_2) graphResponse;
            // GraphQL errors are not checked here, so a response with errors and no payload
            // reaches onError with null.
            Storefront.Mutation mutation = (Storefront.Mutation) successResponse.a().a();
            // Both a null payload and a null checkout report onError with null and no message.
            if ((mutation.getCheckoutShippingAddressUpdateV2() != null)) {
                if (mutation.getCheckoutShippingAddressUpdateV2().getCheckout() != null) {
                    callback.onResponse(ShopifyMapper.toCheckout(mutation.getCheckoutShippingAddressUpdateV2().getCheckout()));
                } else {
                    callback.onError(null);
                }
            } else {
                callback.onError(null);
            }
        } else {
            callback.onError(((com.shopify.buy3.h.a_2) graphResponse).a());
        }
        return ak.a;
    }

}
