/*
 * Tries the typed code as a discount code first. Only when the shop answers DISCOUNT_NOT_FOUND
 * does it retry the code as a gift card, through a throwaway RequestTask whose outcome is
 * forwarded to this task. The caller therefore sees the result under this task's callback or
 * Messenger.
 */
package ecommerce.privaza.shopify.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.R;
import ecommerce.privaza.shopify.buy3.model.Checkout;

import java.util.Collections;
import java.util.List;

import privaza.android.baselib.callbacks.TaskCallback;

/**
 * Applies the code the buyer typed (bundle: TAG, tag_code) to the current checkout, as the shop's
 * "discount code or gift card" field does: first as a discount code, and when the shop knows no
 * such discount, as a gift card. Answers with the updated checkout, or fails with the shop's
 * message about the discount code.
 */
public class ApplyCouponTask extends RequestTask {
    /**
     * Trimmed at construction. A missing tag_code entry becomes empty, and execute then fails
     * without a request.
     */
    private final String code;

    public ApplyCouponTask(int what, Messenger messenger, Context context, Bundle data, TaskCallback callback) {
        super(what, messenger, context, data.getString("TAG"), callback);
        this.code = data.getString(context.getString(R.string.tag_code), "").trim();
    }

    public void execute() {
        final Checkout checkout = currentCheckout();
        if (checkout == null || code.isEmpty()) {
            fail("");
            return;
        }
        final com.shopify.graphql.support.ID checkoutId = gid("Checkout", checkout.id);
        mutateCheckout(Storefront.mutation(root -> root.checkoutDiscountCodeApplyV2(code, checkoutId, RequestTask::selectPayload)),
                Storefront.Mutation::getCheckoutDiscountCodeApplyV2, this::succeed);
    }

    @Override
    protected void refused(final List<Storefront.CheckoutUserError> errors) {
        // Only the first user error decides. A DISCOUNT_NOT_FOUND at a later position is not
        // looked at.
        if (errors.get(0).getCode() != Storefront.CheckoutErrorCode.DISCOUNT_NOT_FOUND) {
            super.refused(errors);
            return;
        }
        // currentCheckout is read again here. A refusal stores no checkout, so this is the
        // checkout that execute sent.
        final com.shopify.graphql.support.ID checkoutId = gid("Checkout", currentCheckout().id);
        // The helper has no Messenger and no callback, so its own replies would go nowhere. That
        // is why its refusals and failures are overridden to reach this task, and its success
        // calls ApplyCouponTask's succeed.
        new RequestTask(what, null, context, tag, null) {
            void appendGiftCard() {
                mutateCheckout(Storefront.mutation(root -> root.checkoutGiftCardsAppend(Collections.singletonList(code), checkoutId, RequestTask::selectPayload)),
                        Storefront.Mutation::getCheckoutGiftCardsAppend, ApplyCouponTask.this::succeed);
            }

            @Override
            protected void refused(List<Storefront.CheckoutUserError> giftCardErrors) {
                // Neither a discount nor a usable gift card: the discount's message is the answer.
                ApplyCouponTask.this.fail(errors.get(0).getMessage());
            }

            @Override
            protected void fail(Object error) {
                ApplyCouponTask.this.fail(error);
            }
        }.appendGiftCard();
    }
}
