/*
 * Polls the checkout until its shipping rates are ready. fetch reloads the checkout by node id
 * with CheckoutQueryFull, onCheckout stores it and either schedules another fetch or answers, and
 * attempts carries the count across these rounds.
 */
package ecommerce.plobalapps.shopify.requests;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.buy3.query.CheckoutQueryFull;
import ecommerce.privaza.shopify.account.RequestTask;
import ecommerce.privaza.shopify.buy3.mapper.ShopifyMapper;
import ecommerce.privaza.shopify.buy3.model.Checkout;
import ecommerce.privaza.shopify.common.SDKUtility;

import kotlin.Unit;
import privaza.android.baselib.callbacks.TaskCallback;

/**
 * Loads the shipping rates the shop offers for the current checkout's address. The shop works the
 * rates out after an address change, so while they are not ready the checkout is asked again, a
 * second apart, up to ten times. Answers with the List of Checkout.ShippingRate (empty when the
 * shop does not ship there), on the main thread, and keeps the reloaded checkout as the current one. The bundle passed
 * in is not read: the rates belong to the checkout.
 */
public class ShippingRatesRequest extends RequestTask {
    /**
     * With a one-second gap, a checkout that never becomes ready costs ten queries over about nine
     * seconds.
     */
    private static final int ATTEMPTS = 10;
    private static final long RETRY_DELAY_MS = 1000;

    /**
     * Counts answers across every fetch on this instance and is never reset.
     */
    private int attempts;

    public ShippingRatesRequest(int what, Messenger messenger, Context context, String tag, Bundle details, TaskCallback callback) {
        super(what, messenger, context, tag, callback);
    }

    public void fetch() {
        final Checkout checkout = currentCheckout();
        // Rates need a checkout, so with none the request fails at once with an empty message.
        if (checkout == null) {
            fail("");
            return;
        }
        final com.shopify.graphql.support.ID checkoutId = gid("Checkout", checkout.id);
        // The no-cache client makes each poll see the shop's latest state rather than a stored
        // answer.
        SDKUtility.getNoCacheGraphClient()
                .queryGraph(Storefront.query(root -> root.node(checkoutId, node -> node.onCheckout(new CheckoutQueryFull()))))
                .enqueue(new Handler(Looper.getMainLooper()), result -> {
                    Storefront.QueryRoot data = dataOf(result);
                    if (data != null) onCheckout((Storefront.Checkout) data.getNode());
                    return Unit.INSTANCE;
                });
    }

    public void execute() {
        fetch();
    }

    private void onCheckout(Storefront.Checkout answer) {
        // A node that is missing or of another type arrives as null and fails the request.
        if (answer == null) {
            fail("");
            return;
        }
        Checkout checkout = ShopifyMapper.toCheckout(answer);
        // Every reloaded checkout is stored, including ones whose rates are not ready yet.
        SDKUtility.getInstance(context).setCheckoutNew(checkout);
        // Pre-increment: the first unready answer makes attempts 1 and retries, and the tenth
        // makes it 10, which stops polling.
        if (!checkout.availableShippingRates.ready && ++attempts < ATTEMPTS) {
            new Handler(Looper.getMainLooper()).postDelayed(this::fetch, RETRY_DELAY_MS);
        } else {
            // Reached also when the tenth answer is still not ready; the rates are then answered
            // as they are.
            succeed(checkout.availableShippingRates.shippingRates);
        }
    }
}
