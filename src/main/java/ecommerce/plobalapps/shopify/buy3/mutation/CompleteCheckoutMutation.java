/*
 * Wraps one OrderFetcher built from the same clients and Activity; execute only forwards, so the
 * id handling, the checkout-to-order step and the error cases are OrderFetcher's.
 */
package ecommerce.plobalapps.shopify.buy3.mutation;

import android.app.Activity;

import ecommerce.plobalapps.shopify.buy3.api.ShopifyApi.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.mapper.StorefrontClients;
import ecommerce.privaza.shopify.buy3.model.Customer;

/**
 * Ends the order-confirmation step: the checkout has been paid, so the order it became (named by
 * the checkout's or the order's id) is loaded and handed back as a Customer.Order for the order
 * page. A checkout that has no order yet gives onError.
 */
public final class CompleteCheckoutMutation {
    private final OrderFetcher orderFetcher;

    public CompleteCheckoutMutation(StorefrontClients clients, com.shopify.buy3.GraphClient client, Activity activity, String tag) {
        this.orderFetcher = new OrderFetcher(clients, client, activity, tag);
    }

    public void execute(String checkoutId, final ResponseCallback<? super Customer.Order> callback) {
        // fetchOrder prefixes a bare id as an Order gid, so a checkout must be named by its full
        // gid to be looked up as a checkout.
        orderFetcher.fetchOrder(checkoutId, callback);
    }
}
