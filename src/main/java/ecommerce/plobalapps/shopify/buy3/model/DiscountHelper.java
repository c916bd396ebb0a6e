/*
 * Built lazily on first getInstance; the synchronized method keeps two threads from each creating
 * one, and later calls return the object held in instance.
 */
package ecommerce.plobalapps.shopify.buy3.model;

/** The checkout screen's discount helper, created once when no local discount is held. */
public final class DiscountHelper {
    public static DiscountHelper instance;

    private DiscountHelper() {
    }

    public static synchronized DiscountHelper getInstance() {
        if (instance == null) {
            instance = new DiscountHelper();
        }
        return instance;
    }
}
