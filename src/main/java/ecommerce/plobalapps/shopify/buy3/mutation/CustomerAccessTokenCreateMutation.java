/*
 * Sends the mutation asking for the token, its expiry and the customer user errors; the answer is
 * handled on the main thread. handleResponse checks in two stages through CustomerErrors, call or
 * GraphQL failure first and the shop's user errors second, so exactly one of onFailure or
 * onSuccess is called.
 */
package ecommerce.plobalapps.shopify.buy3.mutation;

import kotlin.Unit;

import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.buy3.callback.Callbacks.ResultCallback;
import ecommerce.plobalapps.shopify.buy3.mapper.StorefrontClients;

/**
 * Signs a customer in with email and password (customerAccessTokenCreate) and hands back the
 * access token. Wrong credentials come back through onFailure with the code UNIDENTIFIED_CUSTOMER.
 */
public final class CustomerAccessTokenCreateMutation {
    private final StorefrontClients store;
    private final com.shopify.buy3.GraphClient client;

    public CustomerAccessTokenCreateMutation(StorefrontClients clients, com.shopify.buy3.GraphClient client) {
        this.store = clients;
        this.client = client;
    }

    public void create(Storefront.CustomerAccessTokenCreateInput input, final ResultCallback<Storefront.CustomerAccessToken> callback) {
        client.mutateGraph(Storefront.mutation(root -> root
                .customerAccessTokenCreate(input, payload -> payload
                        .customerAccessToken(token -> token.accessToken().expiresAt())
                        .customerUserErrors(error -> error.code().field().message()))))
                .enqueue(store.getCallbackHandler(), result -> handleResponse(callback, result));
    }

    private static Unit handleResponse(ResultCallback<Storefront.CustomerAccessToken> callback, GraphCallResult<Storefront.Mutation> result) {
        // When failed returns true it has already called onFailure; when false the result is a
        // Success with data, which is what lets the cast and getData below go unchecked.
        if (!CustomerErrors.failed(result, callback)) {
            Storefront.CustomerAccessTokenCreatePayload payload = ((GraphCallResult.Success<Storefront.Mutation>) result).getResponse().getData().getCustomerAccessTokenCreate();
            if (!CustomerErrors.refused(payload.getCustomerUserErrors(), callback)) {
                // The token is handed back as the Storefront object, unmapped, with accessToken
                // and expiresAt filled.
                callback.onSuccess(payload.getCustomerAccessToken());
            }
        }
        return Unit.INSTANCE;
    }
}
