/*
 * Holds one discount code whose amount and acceptance are fixed at construction, plus mutable
 * flags set by the setters; the paired names amount and value, and applicable and applied, always
 * hold the same values.
 */
package ecommerce.privaza.shopify.buy3.model;

/**
 * A discount code and what it takes off: amount (also value) is the decimal text of the discount,
 * applicable (also applied) tells whether the shop accepted the code. The two shipping flags are
 * set under two names each (the cart and the checkout code use different ones).
 */
public class DiscountCode {
    public final String amount;
    public final String value;
    public final boolean applicable;
    public final boolean applied;
    public final String code;
    /**
     * subtotalOnly, showNote and includesTax have no setters here and start false; they can change
     * only through direct field access.
     */
    public boolean subtotalOnly;
    public boolean showNote;
    public boolean includesTax;
    public boolean freeShipping;
    public boolean shippingDiscount;

    public DiscountCode(String amount, boolean applicable, String code) {
        this.amount = amount;
        this.value = amount;
        this.applicable = applicable;
        this.applied = applicable;
        this.code = code;
    }

    public void setFreeShipping(boolean freeShipping) {
        this.freeShipping = freeShipping;
    }

    /**
     * Writes freeShipping, the same flag that setFreeShipping sets; setMatched likewise writes
     * shippingDiscount.
     */
    public void setShippingLine(boolean shippingLine) {
        this.freeShipping = shippingLine;
    }

    public void setShippingDiscount(boolean shippingDiscount) {
        this.shippingDiscount = shippingDiscount;
    }

    public void setMatched(boolean matched) {
        this.shippingDiscount = matched;
    }
}
