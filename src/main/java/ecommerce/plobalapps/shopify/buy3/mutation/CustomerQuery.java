/*
 * Both fetch paths run the query built by query(), asking for the customer behind the token with
 * the fields selectCustomer names, and handle the answer on the main thread. fetch reports through
 * ResultCallback with CustomerErrors, so a stale token gives the code TOKEN_INVALID; fetchCustomer
 * reports through ResponseCallback with only a message.
 */
package ecommerce.plobalapps.shopify.buy3.mutation;

import android.content.Context;

import kotlin.Unit;

import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.buy3.api.ShopifyApi.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.callback.Callbacks.ResultCallback;
import ecommerce.plobalapps.shopify.buy3.mapper.StorefrontClients;
import ecommerce.privaza.shopify.buy3.mapper.ShopifyMapper;
import ecommerce.privaza.shopify.buy3.model.Customer;

/**
 * Loads the customer an access token belongs to, with the address book, and maps it with the
 * token: fetch after a sign-in (Storefront token), fetchCustomer to refresh the stored customer
 * (its saved token). A token the shop no longer knows gives no customer, reported as a failure.
 */
public final class CustomerQuery {
    private final Context context;
    private final StorefrontClients store;
    private final com.shopify.buy3.GraphClient client;

    public CustomerQuery(Context context, StorefrontClients clients, com.shopify.buy3.GraphClient client) {
        this.context = context;
        this.store = clients;
        this.client = client;
    }

    public void fetch(final Storefront.CustomerAccessToken token, final ResultCallback<? super Customer> callback) {
        query(token.getAccessToken()).enqueue(store.getCallbackHandler(), result -> {
            if (!CustomerErrors.failed(result, callback)) {
                Storefront.Customer customer = ((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse().getData().getCustomer();
                if (customer == null) {
                    // A Success with no customer is the unknown-token case; it is reported with an
                    // empty message and the code TOKEN_INVALID, so it can be told apart from a
                    // call failure, which has no code.
                    callback.onFailure(new Throwable(""), CustomerErrors.model("", Storefront.CustomerErrorCode.TOKEN_INVALID.name()));
                } else {
                    callback.onSuccess(ShopifyMapper.toCustomer(context, token, customer));
                }
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Takes the app's own Customer.CustomerAccessToken rather than the Storefront one, for
     * refreshing a customer already stored; errors arrive with no code.
     */
    public void fetchCustomer(final Customer.CustomerAccessToken token, final ResponseCallback<? super Customer> callback) {
        query(token.accessToken).enqueue(store.getCallbackHandler(), result -> {
            if (result instanceof GraphCallResult.Failure) {
                callback.onError(((GraphCallResult.Failure<Storefront.QueryRoot>) result).getError());
            } else {
                com.shopify.buy3.GraphResponse<Storefront.QueryRoot> response = ((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse();
                // Unlike fetch, the customer decides the outcome: a non-null customer is mapped
                // even if the answer also carries errors, and no data counts as no customer.
                Storefront.Customer customer = response.getData() == null ? null : response.getData().getCustomer();
                if (customer == null) {
                    // With no customer, the message is the first GraphQL error when there is one,
                    // otherwise empty.
                    callback.onError(new Throwable(response.getHasErrors() ? response.getErrors().get(0).message() : ""));
                } else {
                    callback.onResponse(ShopifyMapper.toCustomerWithToken(context, token, customer));
                }
            }
            return Unit.INSTANCE;
        });
    }

    private com.shopify.buy3.QueryGraphCall query(String accessToken) {
        return client.queryGraph(Storefront.query(root -> root.customer(accessToken, CustomerQuery::selectCustomer)));
    }

    /** The fields ShopifyMapper.toCustomer reads: names, email, tags and the address book. */
    static void selectCustomer(Storefront.CustomerQuery customer) {
        // Package-visible so the create and update mutations select the same fields; the address
        // book is read as its first 250 entries with no paging, so a customer with more gets only
        // those.
        customer.firstName()
                .lastName()
                .email()
                .tags()
                .defaultAddress(CustomerQuery::selectAddress)
                .addresses(args -> args.first(250), connection -> connection
                        .edges(edge -> edge.node(CustomerQuery::selectAddress)));
    }

    /**
     * Used for both the default address and each address-book entry, so both map from the same
     * fields.
     */
    private static void selectAddress(Storefront.MailingAddressQuery address) {
        address.address1()
                .address2()
                .city()
                .company()
                .country()
                .countryCode()
                .firstName()
                .lastName()
                .phone()
                .province()
                .zip();
    }
}
