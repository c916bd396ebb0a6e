/*
 * Removes one applied gift card. The constructor keeps the card's JSON text, and execute pulls its
 * id and sends the removal through RequestTask's mutation path, which stores and returns the
 * updated checkout.
 */
package ecommerce.privaza.shopify.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.R;
import ecommerce.privaza.shopify.buy3.model.Checkout;

import org.json.JSONObject;

import privaza.android.baselib.callbacks.TaskCallback;

/**
 * Takes an applied gift card off the current checkout (checkoutGiftCardRemoveV2). The card comes
 * as the JSON of the checkout's gift card under tag_model_json; its id names it. Answers with the
 * updated checkout.
 */
public class RemoveGiftCardTask extends RequestTask {
    private final String cardJson;

    public RemoveGiftCardTask(int what, Messenger messenger, Context context, Bundle data, TaskCallback callback) {
        super(what, messenger, context, String.valueOf(data.getSerializable("TAG")), callback);
        // A missing key becomes empty text, which JSONObject cannot parse, so the request ends in
        // the no-id failure.
        this.cardJson = data.getString(context.getString(R.string.tag_model_json), "");
    }

    public void execute() {
        final Checkout checkout = currentCheckout();
        String cardId = "";
        try {
            // optString gives empty text when id is absent, so both unreadable JSON and a card
            // without an id reach the fail below.
            cardId = new JSONObject(cardJson).optString("id");
        } catch (Exception e) {
            // not a gift card
        }
        if (checkout == null || cardId.isEmpty()) {
            fail("");
            return;
        }
        final com.shopify.graphql.support.ID checkoutId = gid("Checkout", checkout.id);
        // A bare id gets the AppliedGiftCard gid prefix, and a full gid passes unchanged.
        final com.shopify.graphql.support.ID appliedGiftCardId = gid("AppliedGiftCard", cardId);
        mutateCheckout(Storefront.mutation(root -> root.checkoutGiftCardRemoveV2(appliedGiftCardId, checkoutId, RequestTask::selectPayload)),
                Storefront.Mutation::getCheckoutGiftCardRemoveV2, this::succeed);
    }
}
