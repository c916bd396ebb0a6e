/*
 * Builds one checkoutAttributesUpdateV2 input for an existing checkout, filling in the note, the
 * custom attributes or both according to mode, and maps the answer through
 * CheckoutInputs.toCheckout.
 */
package ecommerce.plobalapps.shopify.account.checkout;

import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import ecommerce.plobalapps.shopify.buy3.GraphClientAdapter;
import ecommerce.privaza.shopify.buy3.model.Checkout;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashMap;

import privaza.android.baselib.model.IntegrationsModel;

/**
 * Updates an existing checkout's order note and custom attributes (checkoutAttributesUpdateV2):
 * mode "orderCustom" sends the fields, "note" the note of the integrations, "ON" both. Emits the
 * mapped checkout, or fails with the shop's message.
 */
public class CheckoutWithOrderNote {
    private final com.shopify.buy3.GraphClient client;

    public CheckoutWithOrderNote(com.shopify.buy3.GraphClient client) {
        this.client = client;
    }

    public Single<Checkout> execute(Storefront.CheckoutQueryDefinition query, HashMap<String, String> params, String checkoutId,
                                    ArrayList<IntegrationsModel> integrations, String mode) {
        Storefront.CheckoutAttributesUpdateV2Input input = new Storefront.CheckoutAttributesUpdateV2Input();
        // Mode is compared ignoring case and must not be null: "orderCustom" skips the note,
        // "note" skips the attributes, and any other value, such as "ON", sets both.
        if (!mode.equalsIgnoreCase("orderCustom")) {
            String note = CheckoutInputs.note(integrations);
            // With no note integration, the note is sent as an empty string rather than left out
            // of the input.
            input.setNote(note != null ? note : "");
        }
        if (!mode.equalsIgnoreCase("note")) {
            // Null params become an empty map, so an empty attribute list is still sent.
            input.setCustomAttributes(CheckoutInputs.attributes(params != null ? params : new HashMap<>()));
        }
        return GraphClientAdapter.fromMutationCall(client.mutateGraph(Storefront.mutation(root -> root
                        .checkoutAttributesUpdateV2(new ID(checkoutId), input, payload -> payload
                                .checkout(query)
                                .checkoutUserErrors(CheckoutInputs::selectErrors)))))
                .map(mutation -> CheckoutInputs.toCheckout(mutation.getCheckoutAttributesUpdateV2().getCheckout(),
                        mutation.getCheckoutAttributesUpdateV2().getCheckoutUserErrors()));
    }
}
