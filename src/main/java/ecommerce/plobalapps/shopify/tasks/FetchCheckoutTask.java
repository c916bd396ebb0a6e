/*
 * Asks for a checkout or an order by node id and turns the result into the answer JSONObject.
 * start picks the id, onNode maps the node and writes the title, order_id and message into answer
 * through put, and fail makes sure failures carry a JSONObject too. run, sendRequest and start are
 * the same entry.
 */
package ecommerce.plobalapps.shopify.tasks;

import android.os.Looper;
import android.os.Handler;
import android.content.Context;
import android.os.Messenger;
import android.text.TextUtils;

import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.buy3.query.CheckoutQueryFull;
import ecommerce.privaza.shopify.R;
import ecommerce.privaza.shopify.account.RequestTask;
import ecommerce.privaza.shopify.buy3.mapper.ShopifyMapper;
import ecommerce.privaza.shopify.buy3.model.Checkout;
import ecommerce.privaza.shopify.common.SDKUtility;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;
import privaza.android.baselib.callbacks.TaskCallback;

/**
 * Reloads the current checkout from the shop, keeps it as SDKUtility's current checkout and tells
 * whether it became an order. The answer is a JSONObject (the one passed in, or a new one): for a
 * completed checkout title = title_thank_you, order_id = the order number and message =
 * payment_success; otherwise title = tag_payment_failure. An unfinished checkout is a failure when
 * waitForOrder is set (so a poller tries again), else a normal answer. With no current checkout
 * the order orderId is looked up instead. A failed request answers onTaskFailed with a JSONObject
 * holding the message.
 */
public class FetchCheckoutTask extends RequestTask {
    /**
     * Shared across every call on this instance: put writes into it and returns it, so keys from
     * earlier answers stay.
     */
    private final JSONObject answer;
    private final boolean waitForOrder;
    private final String orderId;

    public FetchCheckoutTask(int what, Messenger messenger, Context context, JSONObject answer, boolean waitForOrder, String orderId, TaskCallback callback) {
        super(what, messenger, context, "", callback);
        this.answer = answer != null ? answer : new JSONObject();
        this.waitForOrder = waitForOrder;
        this.orderId = orderId;
    }

    public void start() {
        Checkout checkout = currentCheckout();
        final com.shopify.graphql.support.ID id;
        if (checkout != null) {
            // A current checkout wins over orderId, which is used only when there is no checkout.
            id = gid("Checkout", checkout.id);
        } else if (!TextUtils.isEmpty(orderId)) {
            id = gid("Order", orderId);
        } else {
            // Without a checkout or an order id, the request fails with an empty message and never
            // queries.
            fail(put(R.string.message, ""));
            return;
        }
        // One query covers both types; only the fragment matching the id's type is filled in.
        SDKUtility.getNoCacheGraphClient()
                .queryGraph(Storefront.query(root -> root.node(id, node -> node
                        .onCheckout(new CheckoutQueryFull())
                        .onOrder(order -> order.orderNumber()))))
                .enqueue(new Handler(Looper.getMainLooper()), result -> {
                    Storefront.QueryRoot data = dataOf(result);
                    if (data != null) onNode(data.getNode());
                    return Unit.INSTANCE;
                });
    }

    public void run() {
        start();
    }

    public void sendRequest() {
        start();
    }

    private void onNode(Storefront.Node node) {
        Integer orderNumber = null;
        if (node instanceof Storefront.Checkout) {
            // The checkout is stored whether or not it became an order.
            Checkout checkout = ShopifyMapper.toCheckout((Storefront.Checkout) node);
            SDKUtility.getInstance(context).setCheckoutNew(checkout);
            if (checkout.order != null) orderNumber = checkout.order.orderNumber;
        } else if (node instanceof Storefront.Order) {
            orderNumber = ((Storefront.Order) node).getOrderNumber();
        }
        // An order number from either the checkout or the order counts as paid. Example: order
        // 1001 gives order_id "1001".
        if (orderNumber != null) {
            put(R.string.title, context.getString(R.string.title_thank_you));
            put(R.string.order_id, String.valueOf(orderNumber));
            succeed(put(R.string.message, context.getString(R.string.payment_success)));
        } else if (waitForOrder) {
            fail(put(R.string.title, context.getString(R.string.tag_payment_failure)));
        } else {
            succeed(put(R.string.title, context.getString(R.string.tag_payment_failure)));
        }
    }

    @Override
    protected void fail(Object error) {
        super.fail(error instanceof JSONObject ? error : put(R.string.message, String.valueOf(error)));
    }

    private JSONObject put(int key, String value) {
        try {
            answer.put(context.getString(key), value);
        } catch (JSONException e) {
            // a string value always fits
        }
        return answer;
    }
}
