/*
 * Mirrors the password sign-in but passes a Multipass token string, sent as given with no checks
 * here. The payload selects the access token with its expiry and the customer user errors, and the
 * answer is handled on the main thread.
 */
package ecommerce.plobalapps.shopify.buy3.mutation;

import kotlin.Unit;

import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.buy3.callback.Callbacks.ResultCallback;
import ecommerce.plobalapps.shopify.buy3.mapper.StorefrontClients;

/**
 * Signs the customer in with a Multipass token (customerAccessTokenCreateWithMultipass), without
 * the password. A token the shop refuses comes back through onFailure with its code
 * (INVALID_MULTIPASS_REQUEST).
 */
public final class CustomerAccessTokenRenewMutation {
    private final StorefrontClients store;
    private final com.shopify.buy3.GraphClient client;

    public CustomerAccessTokenRenewMutation(StorefrontClients clients, com.shopify.buy3.GraphClient client) {
        this.store = clients;
        this.client = client;
    }

    public void renew(String multipassToken, final ResultCallback<Storefront.CustomerAccessToken> callback) {
        client.mutateGraph(Storefront.mutation(root -> root
                .customerAccessTokenCreateWithMultipass(multipassToken, payload -> payload
                        .customerAccessToken(token -> token.accessToken().expiresAt())
                        .customerUserErrors(error -> error.code().field().message()))))
                .enqueue(store.getCallbackHandler(), result -> handleResponse(callback, result));
    }

    private static Unit handleResponse(ResultCallback<Storefront.CustomerAccessToken> callback, GraphCallResult<Storefront.Mutation> result) {
        // CustomerErrors.failed reports a call failure, GraphQL errors or missing data and returns
        // true; only a clean Success gets past it, so the payload can be read directly.
        if (!CustomerErrors.failed(result, callback)) {
            Storefront.CustomerAccessTokenCreateWithMultipassPayload payload = ((GraphCallResult.Success<Storefront.Mutation>) result).getResponse().getData().getCustomerAccessTokenCreateWithMultipass();
            // A refused token stops here with the first user error and its code, e.g.
            // INVALID_MULTIPASS_REQUEST; onSuccess runs only when the list is null or empty.
            if (!CustomerErrors.refused(payload.getCustomerUserErrors(), callback)) {
                callback.onSuccess(payload.getCustomerAccessToken());
            }
        }
        return Unit.INSTANCE;
    }
}
