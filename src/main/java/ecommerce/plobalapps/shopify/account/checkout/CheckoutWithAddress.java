/*
 * Sends one checkoutShippingAddressUpdateV2 mutation for the checkout id with the new address,
 * selecting the caller's query fields and the user errors. The result goes through
 * CheckoutInputs.toCheckout, so any user error fails the Single with its first message.
 */
package ecommerce.plobalapps.shopify.account.checkout;

import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import ecommerce.plobalapps.shopify.buy3.GraphClientAdapter;
import ecommerce.privaza.shopify.buy3.model.Checkout;

import io.reactivex.Single;

/**
 * Gives an existing checkout a new shipping address (checkoutShippingAddressUpdateV2). Emits the
 * mapped checkout, or fails with the shop's message (for example a state not in the country).
 */
public class CheckoutWithAddress {
    private final com.shopify.buy3.GraphClient client;

    public CheckoutWithAddress(com.shopify.buy3.GraphClient client) {
        this.client = client;
    }

    public Single<Checkout> execute(Storefront.CheckoutQueryDefinition query, Storefront.MailingAddressInput address, String checkoutId) {
        // The checkout id is wrapped in ID as given, with none of the gid prefixing that variant
        // ids get.
        return GraphClientAdapter.fromMutationCall(client.mutateGraph(Storefront.mutation(root -> root
                        .checkoutShippingAddressUpdateV2(address, new ID(checkoutId), payload -> payload
                                .checkout(query)
                                .checkoutUserErrors(CheckoutInputs::selectErrors)))))
                .map(mutation -> CheckoutInputs.toCheckout(mutation.getCheckoutShippingAddressUpdateV2().getCheckout(),
                        mutation.getCheckoutShippingAddressUpdateV2().getCheckoutUserErrors()));
    }
}
