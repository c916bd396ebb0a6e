/*
 * Selects the payment fields plus the checkout's completion time; CheckoutCompleteMutation checks
 * the selected errorMessage to tell a declined payment from a completed one.
 */
package ecommerce.plobalapps.shopify.buy3.fragment;

import com.shopify.buy3.Storefront;

/** The payment fields ShopifyMapper.toPayment reads. */
public class PaymentFragment implements Storefront.PaymentQueryDefinition {
    @Override
    public void define(Storefront.PaymentQuery query) {
        query
                .nextActionUrl()
                .ready()
                .idempotencyKey()
                .errorMessage()
                .checkout(checkout -> checkout.completedAt());
    }
}
