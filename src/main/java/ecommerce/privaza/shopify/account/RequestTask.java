/*
 * Base of the request classes. Subclasses build a query or mutation, and dataOf turns the client's
 * result into data or into a failure it has already reported. mutateCheckout handles checkout
 * payloads and stores the returned checkout, and succeed and fail route the result to a callback
 * or a Messenger. The current checkout in SDKUtility is the shared state that checkout requests
 * read first and overwrite on success. Subclasses change how refusals are handled by overriding
 * refused or fail.
 */
package ecommerce.privaza.shopify.account;

import android.os.Looper;
import android.os.Handler;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.GraphResponse;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.buy3.query.CheckoutQueryFull;
import ecommerce.privaza.shopify.R;
import ecommerce.privaza.shopify.buy3.mapper.ShopifyMapper;
import ecommerce.privaza.shopify.buy3.model.Checkout;
import ecommerce.privaza.shopify.common.SDKUtility;

import java.util.List;

import kotlin.Unit;
import privaza.android.baselib.callbacks.TaskCallback;

/**
 * A request run for a screen. It answers the screen's TaskCallback, or, without one, sends a
 * Message (what) to the reply Messenger holding REQUEST_STATUS, the request's TAG and, for a text
 * result or error, "message". The checkout requests change SDKUtility's current checkout and
 * answer with the changed checkout, or fail with the shop's first error message.
 */
public abstract class RequestTask {
    /**
     * The message code of the Messenger reply. Tasks that answer only by callback pass -1.
     */
    protected final int what;
    protected final Messenger messenger;
    protected final Context context;
    protected final String tag;
    protected final TaskCallback callback;

    protected RequestTask(int what, Messenger messenger, Context context, String tag, TaskCallback callback) {
        this.what = what;
        this.messenger = messenger;
        // Only the application context is kept, so a task that outlives its screen holds no
        // Activity.
        this.context = context.getApplicationContext();
        this.tag = tag;
        this.callback = callback;
    }

    protected void succeed(Object result) {
        reply(true, result);
    }

    protected void fail(Object error) {
        reply(false, error);
    }

    private void reply(boolean ok, Object result) {
        // The callback takes precedence: when both are given, the Messenger gets nothing.
        if (callback != null) {
            if (ok) callback.onTaskCompleted(result);
            else callback.onTaskFailed(result);
            return;
        }
        // With neither a callback nor a Messenger, the result is dropped.
        if (messenger == null) return;
        Message message = Message.obtain(null, what);
        Bundle bundle = new Bundle();
        bundle.putBoolean("REQUEST_STATUS", ok);
        bundle.putString("TAG", tag);
        // Only String results travel in the Bundle. A Checkout, Payment or ConfigModel result
        // reaches a Messenger only as REQUEST_STATUS and TAG.
        if (result instanceof String) bundle.putString("message", (String) result);
        message.setData(bundle);
        try {
            messenger.send(message);
        } catch (RemoteException ignored) {
            // the screen is gone
        }
    }

    /** The checkout the screen works on; null when none was created yet. */
    protected Checkout currentCheckout() {
        return SDKUtility.getInstance(context).getCheckoutNew();
    }

    protected interface CheckoutStep {
        void onCheckout(Checkout checkout);
    }

    protected interface PayloadOf {
        Storefront.CheckoutPayload of(Storefront.Mutation mutation);
    }

    /** The fields of a checkout mutation's payload: the whole checkout and the user errors. */
    protected static void selectPayload(Storefront.CheckoutPayloadQuery<?> payload) {
        payload.checkout(new CheckoutQueryFull())
                .checkoutUserErrors(error -> error.code().field().message());
    }

    /**
     * Runs a checkout mutation; on success the mapped checkout becomes SDKUtility's current one
     * and goes to next, on the main thread. A refusal goes to refused (by default a failure with its message).
     */
    protected void mutateCheckout(Storefront.MutationQuery mutation, PayloadOf payloadOf, CheckoutStep next) {
        // The answer is handled on the main looper, so succeed, fail, refused and next run on the
        // main thread.
        SDKUtility.getNoCacheGraphClient().mutateGraph(mutation).enqueue(new Handler(Looper.getMainLooper()), result -> {
            Storefront.Mutation data = dataOf(result);
            if (data != null) {
                Storefront.CheckoutPayload payload = payloadOf.of(data);
                // User errors come first. A payload with errors counts as a refusal even if it
                // also carries a checkout, which is then neither stored nor passed on.
                if (payload.getCheckoutUserErrors() != null && !payload.getCheckoutUserErrors().isEmpty()) {
                    refused(payload.getCheckoutUserErrors());
                } else if (payload.getCheckout() == null) {
                    fail("");
                } else {
                    // The checkout is stored before next runs, so next and anything it starts see
                    // it through currentCheckout.
                    Checkout checkout = ShopifyMapper.toCheckout(payload.getCheckout());
                    SDKUtility.getInstance(context).setCheckoutNew(checkout);
                    next.onCheckout(checkout);
                }
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * mutateCheckout calls this only with a non-empty list, so get(0) has an element. Subclasses
     * override it to try another route, as ApplyCouponTask does.
     */
    protected void refused(List<Storefront.CheckoutUserError> errors) {
        fail(errors.get(0).getMessage());
    }

    /** The answer's data; null after reporting a failed call or GraphQL errors. */
    protected <T> T dataOf(GraphCallResult<T> result) {
        // A failed call is reported with the request_failed_message text.
        if (result instanceof GraphCallResult.Failure) {
            fail(context.getString(R.string.request_failed_message));
            return null;
        }
        GraphResponse<T> response = ((GraphCallResult.Success<T>) result).getResponse();
        // GraphQL errors or missing data send the first error's message, or empty text when the
        // error list is empty.
        if (response.getHasErrors() || response.getData() == null) {
            fail(response.getErrors().isEmpty() ? "" : response.getErrors().get(0).message());
            return null;
        }
        return response.getData();
    }

    /** A Storefront id from a stored id that may lack its gid prefix. */
    protected static com.shopify.graphql.support.ID gid(String type, String id) {
        return new com.shopify.graphql.support.ID(id.startsWith("gid://") ? id : "gid://shopify/" + type + "/" + id.trim());
    }
}
