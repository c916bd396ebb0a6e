/*
 * Carries a mutation's user error messages as a checked exception.
 */
package ecommerce.privaza.shopify.buy3.cart;

import java.util.List;

/** The user errors a Storefront mutation answered with; the message joins them. */
public class StorefrontApiException extends Exception {
    public final List<String> errors;

    public StorefrontApiException(List<String> errors) {
        // The errors "a" and "b" give the message "a, b".
        super(String.join(", ", errors));
        this.errors = errors;
    }
}
