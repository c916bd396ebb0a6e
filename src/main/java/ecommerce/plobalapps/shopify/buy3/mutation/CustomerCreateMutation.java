/*
 * Sends customerCreate with the caller's input and answers on the main thread through the same
 * two-stage CustomerErrors check as sign-in. The new customer is selected with
 * CustomerQuery.selectCustomer, so it carries the same names, tags and address fields as a fetched
 * customer.
 */
package ecommerce.plobalapps.shopify.buy3.mutation;

import kotlin.Unit;

import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.buy3.callback.Callbacks.ResultCallback;
import ecommerce.plobalapps.shopify.buy3.mapper.StorefrontClients;

/**
 * Registers a customer (customerCreate). A refused registration comes back through onFailure with
 * the shop's code, e.g. TAKEN for an email already registered or INVALID for a bad field.
 */
public final class CustomerCreateMutation {
    private final StorefrontClients store;
    private final com.shopify.buy3.GraphClient client;

    public CustomerCreateMutation(StorefrontClients clients, com.shopify.buy3.GraphClient client) {
        this.store = clients;
        this.client = client;
    }

    public void create(Storefront.CustomerCreateInput input, final ResultCallback<Storefront.Customer> callback) {
        client.mutateGraph(Storefront.mutation(root -> root
                .customerCreate(input, payload -> payload
                        .customer(CustomerQuery::selectCustomer)
                        .customerUserErrors(error -> error.code().field().message()))))
                .enqueue(store.getCallbackHandler(), result -> handleResponse(callback, result));
    }

    private static Unit handleResponse(ResultCallback<Storefront.Customer> callback, GraphCallResult<Storefront.Mutation> result) {
        // Stage one: a failed call or GraphQL errors end here with onFailure and no code.
        if (!CustomerErrors.failed(result, callback)) {
            Storefront.CustomerCreatePayload payload = ((GraphCallResult.Success<Storefront.Mutation>) result).getResponse().getData().getCustomerCreate();
            if (!CustomerErrors.refused(payload.getCustomerUserErrors(), callback)) {
                // onSuccess gets the raw Storefront.Customer, not a mapped Customer, and no access
                // token; signing in is the separate CustomerAccessTokenCreateMutation.
                callback.onSuccess(payload.getCustomer());
            }
        }
        return Unit.INSTANCE;
    }
}
