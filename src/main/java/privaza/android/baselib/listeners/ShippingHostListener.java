/*
 * Carries checkout results and section-enable changes from steps to their host activity. All
 * methods default to doing nothing, except onResult, which forwards to onSelectionChanged.
 */
package privaza.android.baselib.listeners;

/**
 * What the checkout steps tell the activity hosting them: a value chosen under a key (for example
 * "selected_shipping_rate" or "shipping_address"), and changes to which checkout sections are
 * enabled. A host overrides the calls it handles; the others are ignored.
 */
public interface ShippingHostListener {

    /** The shipping-rates step reports its choice under this name. */
    default void onResult(String key, Object value) {
        // So a host overriding only onSelectionChanged also receives what steps report through
        // onResult; a host overriding onResult without calling the default stops that forwarding.
        onSelectionChanged(key, value);
    }

    default void onSelectionChanged(String key, Object value) {
    }

    default void refreshCheckoutDetails() {
    }

    default void setAddressEnabled(boolean value) {
    }

    default void setPaymentEnabled(boolean value) {
    }

    default void setGiftCardApplied(boolean value) {
    }
}
