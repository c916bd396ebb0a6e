/*
 * Sends customerUpdate with the token naming the customer and the input holding only the changes,
 * then checks the answer on the main thread through the same two CustomerErrors stages as the
 * other customer mutations.
 */
package ecommerce.plobalapps.shopify.buy3.mutation;

import kotlin.Unit;

import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.buy3.callback.Callbacks.ResultCallback;
import ecommerce.plobalapps.shopify.buy3.mapper.StorefrontClients;

/**
 * Changes the signed-in customer's profile (customerUpdate): the fields set on the input, such as
 * a new password or phone. A refused change comes back through onFailure with the shop's code.
 */
public final class CustomerUpdateMutation {
    private final StorefrontClients store;
    private final com.shopify.buy3.GraphClient client;

    public CustomerUpdateMutation(StorefrontClients clients, com.shopify.buy3.GraphClient client) {
        this.store = clients;
        this.client = client;
    }

    /**
     * accessToken names the customer to change; the answer reselects it with
     * CustomerQuery.selectCustomer, so it comes back with the same fields as a fetch.
     */
    public void execute(String accessToken, Storefront.CustomerUpdateInput input, final ResultCallback<Storefront.Customer> callback) {
        client.mutateGraph(Storefront.mutation(root -> root
                .customerUpdate(accessToken, input, payload -> payload
                        .customer(CustomerQuery::selectCustomer)
                        .customerUserErrors(error -> error.code().field().message()))))
                .enqueue(store.getCallbackHandler(), result -> handleResponse(callback, result));
    }

    private static Unit handleResponse(ResultCallback<Storefront.Customer> callback, GraphCallResult<Storefront.Mutation> result) {
        if (!CustomerErrors.failed(result, callback)) {
            Storefront.CustomerUpdatePayload payload = ((GraphCallResult.Success<Storefront.Mutation>) result).getResponse().getData().getCustomerUpdate();
            if (!CustomerErrors.refused(payload.getCustomerUserErrors(), callback)) {
                // onSuccess gets the raw Storefront.Customer as the shop now holds it, not a
                // mapped Customer.
                callback.onSuccess(payload.getCustomer());
            }
        }
        return Unit.INSTANCE;
    }
}
