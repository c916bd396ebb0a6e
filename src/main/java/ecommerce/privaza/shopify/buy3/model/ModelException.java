/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package ecommerce.privaza.shopify.buy3.model;

public final class ModelException extends RuntimeException {
    public ModelException(String message) {
        super(message);
    }
}
