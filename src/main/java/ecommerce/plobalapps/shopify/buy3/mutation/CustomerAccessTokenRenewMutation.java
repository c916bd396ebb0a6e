package ecommerce.plobalapps.shopify.buy3.mutation;

import kotlin.Unit;

import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.buy3.callback.Callbacks.ResultCallback;
import ecommerce.plobalapps.shopify.buy3.mapper.StorefrontClients;

/**
 * Renews a stored customer access token (customerAccessTokenRenew), which signs the customer in
 * again without the password. An expired or unknown token comes back through onFailure.
 */
public final class CustomerAccessTokenRenewMutation {
    private final StorefrontClients store;
    private final com.shopify.buy3.GraphClient client;

    public CustomerAccessTokenRenewMutation(StorefrontClients clients, com.shopify.buy3.GraphClient client) {
        this.store = clients;
        this.client = client;
    }

    public void renew(String accessToken, final ResultCallback<Storefront.CustomerAccessToken> callback) {
        client.mutateGraph(Storefront.mutation(root -> root
                .customerAccessTokenRenew(accessToken, payload -> payload
                        .customerAccessToken(token -> token.accessToken().expiresAt())
                        .userErrors(error -> error.field().message()))))
                .enqueue(store.getCallbackHandler(), result -> handleResponse(callback, result));
    }

    private static Unit handleResponse(ResultCallback<Storefront.CustomerAccessToken> callback, GraphCallResult<Storefront.Mutation> result) {
        if (!CustomerErrors.failed(result, callback)) {
            Storefront.CustomerAccessTokenRenewPayload payload = ((GraphCallResult.Success<Storefront.Mutation>) result).getResponse().getData().getCustomerAccessTokenRenew();
            if (!CustomerErrors.refused(payload.getUserErrors(), callback)) {
                callback.onSuccess(payload.getCustomerAccessToken());
            }
        }
        return Unit.INSTANCE;
    }
}
