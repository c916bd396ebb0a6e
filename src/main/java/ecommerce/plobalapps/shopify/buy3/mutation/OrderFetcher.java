/*
 * Both entry points end in execute, which asks for a node by id and selects the full order fields
 * either on the order itself or on the order of a checkout; handleResponse picks whichever the
 * node turned out to be and maps it. The answer is handled on the main thread.
 */
package ecommerce.plobalapps.shopify.buy3.mutation;

import android.content.Context;

import kotlin.Unit;

import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.GraphResponse;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import ecommerce.plobalapps.shopify.buy3.api.ShopifyApi.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.mapper.StorefrontClients;
import ecommerce.plobalapps.shopify.buy3.query.OrderQueryFull;
import ecommerce.privaza.shopify.buy3.mapper.ShopifyMapper;
import ecommerce.privaza.shopify.buy3.model.Customer;

/**
 * Loads one order by its id (the number or the gid) and hands back the mapped order. The id of a
 * checkout is taken too: the order that checkout became is handed back. An id that names no order
 * gives onError.
 */
public final class OrderFetcher {
    private final StorefrontClients store;
    private final com.shopify.buy3.GraphClient client;
    private final Context context;

    public OrderFetcher(StorefrontClients clients, com.shopify.buy3.GraphClient client, Context context, String tag) {
        this.store = clients;
        this.client = client;
        // Only the application context is kept, so the fetcher does not hold on to an Activity it
        // was given.
        this.context = context.getApplicationContext();
    }

    public void fetchOrder(String orderId, final ResponseCallback<? super Customer.Order> callback) {
        execute(new ID(orderId.startsWith("gid://") ? orderId : "gid://shopify/Order/" + orderId.trim()), callback);
    }

    public void execute(ID id, final ResponseCallback<? super Customer.Order> callback) {
        client.queryGraph(Storefront.query(root -> root.node(id, node -> node
                        .onOrder(new OrderQueryFull())
                        .onCheckout(checkout -> checkout.order(new OrderQueryFull())))))
                .enqueue(store.getCallbackHandler(), result -> handleResponse(callback, result));
    }

    private Unit handleResponse(ResponseCallback<? super Customer.Order> callback, GraphCallResult<Storefront.QueryRoot> result) {
        if (result instanceof GraphCallResult.Failure) {
            callback.onError(((GraphCallResult.Failure<Storefront.QueryRoot>) result).getError());
            return Unit.INSTANCE;
        }
        GraphResponse<Storefront.QueryRoot> response = ((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse();
        Storefront.Node node = response.getData() == null ? null : response.getData().getNode();
        // A checkout node yields its order, which is null until the checkout has become one; an
        // order node is used as it is; any other node or none gives null.
        Storefront.Order order = node instanceof Storefront.Checkout ? ((Storefront.Checkout) node).getOrder()
                : node instanceof Storefront.Order ? (Storefront.Order) node : null;
        if (order == null) {
            // No order means onError with the first GraphQL error's message when there is one,
            // otherwise an empty message.
            callback.onError(new Throwable(response.getHasErrors() ? response.getErrors().get(0).message() : ""));
        } else {
            callback.onResponse(ShopifyMapper.toOrder(context, order));
        }
        return Unit.INSTANCE;
    }
}
