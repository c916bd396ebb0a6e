/*
 * Sends customerRecover, whose payload selects only the user errors, and handles the answer on the
 * main thread. It reports through ResponseCallback, not ResultCallback, so errors carry only a
 * message and no code.
 */
package ecommerce.plobalapps.shopify.buy3.mutation;

import kotlin.Unit;

import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.GraphResponse;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.buy3.api.ShopifyApi.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.mapper.StorefrontClients;

import java.util.List;

/**
 * Asks the shop to send the password-reset email (customerRecover). onResponse gets the email;
 * an unknown email comes back through onError with the shop's message ("Could not find customer").
 */
public final class CustomerMutation {
    private final StorefrontClients store;
    private final com.shopify.buy3.GraphClient client;

    public CustomerMutation(StorefrontClients clients, com.shopify.buy3.GraphClient client) {
        this.store = clients;
        this.client = client;
    }

    /**
     * email is captured by the lambda so the success callback can return it; the mutation selects
     * no customer data.
     */
    public void execute(final String email, final ResponseCallback<String> callback) {
        client.mutateGraph(Storefront.mutation(root -> root
                .customerRecover(email, payload -> payload.customerUserErrors(error -> error.code().field().message()))))
                .enqueue(store.getCallbackHandler(), result -> handleResponse(email, callback, result));
    }

    private static Unit handleResponse(String email, ResponseCallback<String> callback, GraphCallResult<Storefront.Mutation> result) {
        if (result instanceof GraphCallResult.Failure) {
            callback.onError(((GraphCallResult.Failure<Storefront.Mutation>) result).getError());
            return Unit.INSTANCE;
        }
        GraphResponse<Storefront.Mutation> response = ((GraphCallResult.Success<Storefront.Mutation>) result).getResponse();
        // Missing data or GraphQL errors pass on just the first message, or an empty one.
        if (response.getHasErrors() || response.getData() == null) {
            callback.onError(new Throwable(response.getErrors().isEmpty() ? "" : response.getErrors().get(0).message()));
            return Unit.INSTANCE;
        }
        // User errors are the shop's refusal; only the first one's message is passed, e.g. for an
        // unknown email.
        List<Storefront.UserError> errors = response.getData().getCustomerRecover().getCustomerUserErrors();
        if (errors != null && !errors.isEmpty()) {
            callback.onError(new Throwable(errors.get(0).getMessage()));
        } else {
            // Success means the shop accepted the request; the email handed back is the same
            // string the caller passed.
            callback.onResponse(email);
        }
        return Unit.INSTANCE;
    }
}
