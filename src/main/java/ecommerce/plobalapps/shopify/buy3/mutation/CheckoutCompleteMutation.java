/*
 * Completes a checkout with a tokenized payment and reports the result once. execute sends the
 * mutation, and its result goes to handleResponse on the StorefrontClients callback handler.
 * handleResponse checks the answer in a fixed order: transport failure, GraphQL errors, checkout
 * user errors, the payment's error message, then readiness. A payment that isn't ready goes to
 * followPayment, which queries the payment node a second later and calls itself again until the
 * payment is ready or has failed. The same CheckoutQueryDefinition chooses the checkout fields in
 * both the mutation and the poll, so ShopifyMapper.toCheckout always gets the same shape.
 */
package ecommerce.plobalapps.shopify.buy3.mutation;

import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;

import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.GraphResponse;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import ecommerce.plobalapps.shopify.buy3.api.ShopifyApi.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.fragment.PaymentFragment;
import ecommerce.plobalapps.shopify.buy3.mapper.StorefrontClients;
import ecommerce.privaza.shopify.buy3.mapper.ShopifyMapper;
import ecommerce.privaza.shopify.buy3.model.Checkout;

import java.util.List;

/**
 * Pays a checkout with a wallet token (checkoutCompleteWithTokenizedPaymentV3) and hands back the
 * checkout as the shop has it after the payment, once the shop has settled it. A declined payment
 * or a refused request gives onError with the shop's message.
 */
public final class CheckoutCompleteMutation {
    /**
     * Gives the handler on which the GraphClient callbacks run.
     */
    private final StorefrontClients store;
    private final com.shopify.buy3.GraphClient client;

    public CheckoutCompleteMutation(StorefrontClients clients, com.shopify.buy3.GraphClient client) {
        this.store = clients;
        this.client = client;
    }

    public void execute(ID checkoutId, String idempotencyKey, Storefront.TokenizedPaymentInputV3 payment, Storefront.CheckoutQueryDefinition query,
                        final ResponseCallback<? super Checkout> callback) {
        // Asks for the payment's fields, the checkout in the caller's shape, and each user error's
        // code, field and message.
        client.mutateGraph(Storefront.mutation(root -> root
                .checkoutCompleteWithTokenizedPaymentV3(checkoutId, payment, payload -> payload
                        .payment(new PaymentFragment())
                        .checkout(query)
                        .checkoutUserErrors(error -> error.code().field().message()))))
                .enqueue(store.getCallbackHandler(), result -> handleResponse(callback, result, query));
    }

    private Unit handleResponse(ResponseCallback<? super Checkout> callback, GraphCallResult<Storefront.Mutation> result,
                                Storefront.CheckoutQueryDefinition query) {
        // A network or transport failure passes its error through unchanged.
        if (result instanceof GraphCallResult.Failure) {
            callback.onError(((GraphCallResult.Failure<Storefront.Mutation>) result).getError());
            return Unit.INSTANCE;
        }
        GraphResponse<Storefront.Mutation> response = ((GraphCallResult.Success<Storefront.Mutation>) result).getResponse();
        if (response.getHasErrors() || response.getData() == null) {
            // GraphQL errors, or a response with no data, are reported with the first error's
            // message, or with an empty message if the list is empty.
            callback.onError(new Throwable(response.getErrors().isEmpty() ? "" : response.getErrors().get(0).message()));
            return Unit.INSTANCE;
        }
        Storefront.CheckoutCompleteWithTokenizedPaymentV3Payload payload = response.getData().getCheckoutCompleteWithTokenizedPaymentV3();
        List<Storefront.CheckoutUserError> errors = payload.getCheckoutUserErrors();
        // User errors come before the payment's state, so a refused checkout is never polled.
        if (errors != null && !errors.isEmpty()) {
            callback.onError(new Throwable(errors.get(0).getMessage()));
        } else if (payload.getPayment() != null && payload.getPayment().getErrorMessage() != null) {
            callback.onError(new Throwable(payload.getPayment().getErrorMessage()));
        } else if (payload.getPayment() != null && !Boolean.TRUE.equals(payload.getPayment().getReady())) {
            followPayment(payload.getPayment().getId(), query, callback);
        } else if (payload.getCheckout() == null) {
            callback.onError(new Throwable(""));
        } else {
            callback.onResponse(ShopifyMapper.toCheckout(payload.getCheckout()));
        }
        return Unit.INSTANCE;
    }

    /**
     * A payment the shop is still working on is asked for again, a second apart, until it is
     * settled; it then answers as the mutation does.
     */
    private void followPayment(ID paymentId, Storefront.CheckoutQueryDefinition query, ResponseCallback<? super Checkout> callback) {
        // Posted to the main looper 1000 ms later; each answer that isn't ready schedules another
        // such post, so polling continues for as long as the shop reports the payment as not
        // ready.
        new Handler(Looper.getMainLooper()).postDelayed(() -> client.queryGraph(Storefront.query(root -> root
                        .node(paymentId, node -> node.onPayment(payment -> payment.ready().errorMessage().checkout(query)))))
                .enqueue(store.getCallbackHandler(), result -> {
                    if (result instanceof GraphCallResult.Failure) {
                        callback.onError(((GraphCallResult.Failure<Storefront.QueryRoot>) result).getError());
                        return Unit.INSTANCE;
                    }
                    GraphResponse<Storefront.QueryRoot> response = ((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse();
                    // The node is cast to Payment; a response with no data gives null, which is
                    // handled as an error just below.
                    Storefront.Payment payment = response.getData() == null ? null : (Storefront.Payment) response.getData().getNode();
                    if (payment == null) {
                        // The same message rule as for the mutation: the first GraphQL error, or
                        // an empty message.
                        callback.onError(new Throwable(response.getErrors().isEmpty() ? "" : response.getErrors().get(0).message()));
                    } else if (payment.getErrorMessage() != null) {
                        callback.onError(new Throwable(payment.getErrorMessage()));
                    } else if (!Boolean.TRUE.equals(payment.getReady())) {
                        followPayment(paymentId, query, callback);
                    } else {
                        // Maps the checkout that hangs off the settled payment, which is fetched
                        // with the caller's query.
                        callback.onResponse(ShopifyMapper.toCheckout(payment.getCheckout()));
                    }
                    return Unit.INSTANCE;
                }), 1000);
    }
}
