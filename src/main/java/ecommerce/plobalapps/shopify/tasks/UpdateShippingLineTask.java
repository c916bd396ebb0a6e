/*
 * Sends the rate picked on the screen to the shop for the checkout that SDKUtility currently
 * holds. It uses RequestTask's shared mutation path, which stores the returned checkout as the
 * current one. The result then goes to the callback or Messenger given at construction.
 */
package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.os.Messenger;

import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.account.RequestTask;
import ecommerce.privaza.shopify.buy3.model.Checkout;

import privaza.android.baselib.callbacks.TaskCallback;

/**
 * Puts the chosen shipping rate on the current checkout (checkoutShippingLineUpdate, by the rate's
 * handle) and answers with the updated checkout, whose totals then include the shipping.
 */
public class UpdateShippingLineTask extends RequestTask {
    /**
     * The rate picked on the screen. Only its id is sent, and a null rate makes start fail before
     * any network call.
     */
    private final Checkout.ShippingRate shippingRate;

    public UpdateShippingLineTask(int what, Messenger messenger, Context context, String tag, Checkout.ShippingRate shippingRate, TaskCallback callback) {
        super(what, messenger, context, tag, callback);
        this.shippingRate = shippingRate;
    }

    public void start() {
        final Checkout checkout = currentCheckout();
        if (checkout == null || shippingRate == null) {
            fail("");
            return;
        }
        final com.shopify.graphql.support.ID checkoutId = gid("Checkout", checkout.id);
        mutateCheckout(Storefront.mutation(root -> root.checkoutShippingLineUpdate(checkoutId, shippingRate.id, RequestTask::selectPayload)),
                Storefront.Mutation::getCheckoutShippingLineUpdate, this::succeed);
    }
}
