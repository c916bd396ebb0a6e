/*
 * Polls one payment node: process queries it, and onPayment decides on the answer. A not-ready
 * answer schedules process again on the main looper until the attempt count runs out. The attempts
 * counter lives on this instance, so each extra call of process from outside adds a poll that
 * shares the same count.
 */
package ecommerce.privaza.shopify.account;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.buy3.mapper.ShopifyMapper;
import ecommerce.privaza.shopify.buy3.model.Payment;
import ecommerce.privaza.shopify.common.SDKUtility;

import kotlin.Unit;
import privaza.android.baselib.callbacks.TaskCallback;

/**
 * Follows a card payment the shop is still working on: the payment (by its id) is asked for again,
 * a second apart, up to ten times, until the shop reports it ready. A ready payment answers
 * onTaskCompleted with the Payment, or onTaskFailed with the shop's message when the card was
 * declined; a payment still not ready answers onTaskFailed with the Payment.
 */
public class CreditCardPaymentTask extends RequestTask {
    /**
     * Ten attempts a second apart mean a pending payment is queried at most ten times. After the
     * tenth not-ready answer it fails, roughly nine seconds of delays after the first one.
     */
    private static final int ATTEMPTS = 10;
    private static final long RETRY_DELAY_MS = 1000;

    private final String paymentId;
    private int attempts;

    public CreditCardPaymentTask(Activity activity, String paymentId, String tag, TaskCallback callback) {
        super(-1, null, activity, tag, callback);
        this.paymentId = paymentId;
    }

    public void process() {
        // paymentId may be a bare id or a full gid. gid adds the Payment prefix only when it is
        // missing.
        final com.shopify.graphql.support.ID id = gid("Payment", paymentId);
        SDKUtility.getNoCacheGraphClient()
                .queryGraph(Storefront.query(root -> root.node(id, node -> node.onPayment(payment -> payment
                        .ready()
                        .errorMessage()
                        .nextActionUrl()
                        .idempotencyKey()
                        .checkout(checkout -> checkout.completedAt())))))
                .enqueue(new Handler(Looper.getMainLooper()), result -> {
                    Storefront.QueryRoot data = dataOf(result);
                    if (data != null) onPayment((Storefront.Payment) data.getNode());
                    return Unit.INSTANCE;
                });
    }

    private void onPayment(Storefront.Payment answer) {
        // A null node means the shop returned nothing for this id, and it fails with empty text.
        if (answer == null) {
            fail("");
            return;
        }
        Payment payment = ShopifyMapper.toPayment(answer);
        // ++attempts runs only for payments that are not ready, since && short-circuits. For
        // example, the tenth not-ready answer makes attempts 10, which is not below ATTEMPTS, so
        // the Payment is failed.
        if (!payment.ready && ++attempts < ATTEMPTS) {
            new Handler(Looper.getMainLooper()).postDelayed(this::process, RETRY_DELAY_MS);
        } else if (!payment.ready) {
            fail(payment);
        } else if (payment.errorMessage != null) {
            fail(payment.errorMessage);
        } else {
            succeed(payment);
        }
    }
}
