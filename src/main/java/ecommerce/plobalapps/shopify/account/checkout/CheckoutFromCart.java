/*
 * Replaces all line items of an existing checkout with the given lines in one
 * checkoutLineItemsReplace mutation, and maps the answer through CheckoutInputs.toCheckout.
 */
package ecommerce.plobalapps.shopify.account.checkout;

import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import ecommerce.plobalapps.shopify.buy3.GraphClientAdapter;
import ecommerce.plobalapps.shopify.buy3.query.CheckoutQueryFull;
import ecommerce.privaza.shopify.buy3.model.Checkout;
import ecommerce.privaza.shopify.buy3.model.LineItem;

import io.reactivex.Single;

import java.util.List;

/**
 * Gives an existing checkout the cart's current lines (checkoutLineItemsReplace), for when the
 * cart changed after the checkout was made. Emits the mapped checkout, or fails with the shop's
 * message (for example a line that is out of stock).
 */
public class CheckoutFromCart {
    private final com.shopify.buy3.GraphClient client;

    public CheckoutFromCart(com.shopify.buy3.GraphClient client) {
        this.client = client;
    }

    public Single<Checkout> execute(List<LineItem> lineItems, String checkoutId) {
        // Lines are converted before the mutation, so their variant ids get the gid form.
        List<Storefront.CheckoutLineItemInput> lines = CheckoutInputs.lines(lineItems);
        // Unlike the other checkout requests, this one always selects CheckoutQueryFull and reads
        // userErrors rather than checkoutUserErrors, so the caller has no say in which fields come
        // back.
        return GraphClientAdapter.fromMutationCall(client.mutateGraph(Storefront.mutation(root -> root
                        .checkoutLineItemsReplace(lines, new ID(checkoutId), payload -> payload
                                .checkout(new CheckoutQueryFull())
                                .userErrors(CheckoutInputs::selectErrors)))))
                .map(mutation -> CheckoutInputs.toCheckout(mutation.getCheckoutLineItemsReplace().getCheckout(), mutation.getCheckoutLineItemsReplace().getUserErrors()));
    }
}
