package ecommerce.plobalapps.shopify.account.checkout;

import android.content.Context;

import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.buy3.GraphClientAdapter;
import ecommerce.privaza.shopify.buy3.model.Checkout;
import ecommerce.privaza.shopify.buy3.model.LineItem;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import privaza.android.baselib.model.IntegrationsModel;

/**
 * Creates a checkout (checkoutCreate) from the cart's lines with the shipping address, the buyer's
 * email (the fourth argument, when it is an email), the order note of the integrations and the
 * given fields as custom attributes. Emits the mapped checkout, or fails with the shop's message.
 */
public class CheckoutCreate {
    private final com.shopify.buy3.GraphClient client;

    public CheckoutCreate(com.shopify.buy3.GraphClient client) {
        this.client = client;
    }

    public Single<Checkout> execute(Storefront.CheckoutQueryDefinition query, List<LineItem> lineItems, Storefront.MailingAddressInput address,
                                    String email, ArrayList<IntegrationsModel> integrations, HashMap<String, String> params, Context context) {
        Storefront.CheckoutCreateInput input = new Storefront.CheckoutCreateInput()
                .setLineItems(CheckoutInputs.lines(lineItems))
                .setShippingAddress(address);
        if (email != null && email.contains("@")) input.setEmail(email.trim());
        String note = CheckoutInputs.note(integrations);
        if (note != null) input.setNote(note);
        if (params != null && !params.isEmpty()) input.setCustomAttributes(CheckoutInputs.attributes(params));
        return GraphClientAdapter.fromMutationCall(client.mutateGraph(Storefront.mutation(root -> root
                        .checkoutCreate(input, payload -> payload.checkout(query).checkoutUserErrors(CheckoutInputs::selectErrors)))))
                .map(mutation -> CheckoutInputs.toCheckout(mutation.getCheckoutCreate().getCheckout(), mutation.getCheckoutCreate().getCheckoutUserErrors()));
    }
}
