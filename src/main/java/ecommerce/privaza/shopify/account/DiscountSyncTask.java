/*
 * One entry point, execute or its alias sync, whose action was fixed at construction from the
 * request's TAG: remove the discount code or apply one. The chosen mutation then runs through
 * RequestTask's shared path. Removal needs no code, while applying needs a non-empty one.
 */
package ecommerce.privaza.shopify.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.R;
import ecommerce.privaza.shopify.buy3.model.Checkout;

import privaza.android.baselib.callbacks.TaskCallback;

/**
 * Brings the current checkout's discount code in line with the app: TAG remove or
 * tag_remove_discount takes the code off (checkoutDiscountCodeRemove); any other TAG, such as
 * foce_pass_discount, puts the given code on (checkoutDiscountCodeApplyV2). The code travels under
 * tag_code, disc_code or key_discount_code. Answers with the updated checkout.
 */
public class DiscountSyncTask extends RequestTask {
    private final boolean remove;
    private final String code;

    public DiscountSyncTask(int what, Messenger messenger, Context context, Bundle data, TaskCallback callback) {
        // TAG may be any Serializable, so String.valueOf turns it to text. A missing TAG becomes
        // the text null, which matches neither remove tag and so means apply.
        super(what, messenger, context, String.valueOf(data.getSerializable("TAG")), callback);
        this.remove = tag.equals(context.getString(R.string.remove)) || tag.equals(context.getString(R.string.tag_remove_discount));
        // The first non-null of the three keys wins, in this order. A blank value found first is
        // not passed over, because only null moves on, so it trims to empty and applying then
        // fails.
        String value = data.getString(context.getString(R.string.tag_code));
        if (value == null) value = data.getString(context.getString(R.string.disc_code));
        if (value == null) value = data.getString(context.getString(R.string.key_discount_code));
        this.code = value == null ? "" : value.trim();
    }

    public void execute() {
        final Checkout checkout = currentCheckout();
        // Removal goes ahead even with an empty code. Only applying needs one.
        if (checkout == null || (!remove && code.isEmpty())) {
            fail("");
            return;
        }
        final com.shopify.graphql.support.ID checkoutId = gid("Checkout", checkout.id);
        if (remove) {
            mutateCheckout(Storefront.mutation(root -> root.checkoutDiscountCodeRemove(checkoutId, RequestTask::selectPayload)),
                    Storefront.Mutation::getCheckoutDiscountCodeRemove, this::succeed);
        } else {
            mutateCheckout(Storefront.mutation(root -> root.checkoutDiscountCodeApplyV2(code, checkoutId, RequestTask::selectPayload)),
                    Storefront.Mutation::getCheckoutDiscountCodeApplyV2, this::succeed);
        }
    }

    /**
     * Runs the same request as execute.
     */
    public void sync() {
        execute();
    }
}
