/*
 * Holds one cart snapshot whose fields are fixed by the constructor, next to a single static
 * discount shared by every caller in the process. The constructor stores its discount list and its
 * tax under two field names each, so both names hold the same reference. Instance state and the
 * static discount never touch: building or printing a cart neither reads nor changes the discount,
 * and the static setters and clearers change nothing but that one field.
 */
package ecommerce.privaza.shopify.buy3.model;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The Storefront cart; its discount codes are also read as discountApplications and its tax as
 * totalTaxAmount. The discount the cart currently carries is kept once for the whole app
 * (discount); setDiscount and setDiscountCode store it, and clearDiscount, reset, clear and
 * clearCart drop it.
 */
public class CartModel {
    /**
     * Public and unsynchronized, so it can also be written directly; null means no discount is
     * held, which is also its value before any setter runs.
     */
    public static DiscountCode discount;

    public final String id;
    public final String customerId;
    public final List<CartDiscountCode> discountApplications;
    public final List<CartDiscountCode> discountCodes;
    public final List<CartLineItem> lineItems;
    public final String checkoutUrl;
    public final BigDecimal subtotal;
    public final BigDecimal total;
    public final LinkedHashMap<String, String> attributes;
    public final BigDecimal tax;
    public final BigDecimal totalTaxAmount;
    public final BigDecimal duty;
    public final String countryCode;

    public CartModel(String id, String customerId, List<CartDiscountCode> discountApplications, List<CartLineItem> lineItems,
                     String checkoutUrl, BigDecimal subtotal, BigDecimal total, LinkedHashMap<String, String> attributes,
                     BigDecimal tax, BigDecimal duty, String countryCode) {
        this.id = id;
        this.customerId = customerId;
        this.discountApplications = discountApplications;
        // Plain assignment: discountCodes and discountApplications are the same list object, so a
        // change made through one name shows through the other.
        this.discountCodes = discountApplications;
        this.lineItems = lineItems;
        this.checkoutUrl = checkoutUrl;
        this.subtotal = subtotal;
        this.total = total;
        this.attributes = attributes;
        this.tax = tax;
        this.totalTaxAmount = tax;
        this.duty = duty;
        this.countryCode = countryCode;
    }

    public static DiscountCode getDiscount() {
        return discount;
    }

    /**
     * setDiscount and setDiscountCode store into the same field, so a later call to either one
     * replaces the earlier value.
     */
    public static void setDiscount(DiscountCode discountCode) {
        discount = discountCode;
    }

    public static void setDiscountCode(DiscountCode discountCode) {
        discount = discountCode;
    }

    public static void clearDiscount() {
        discount = null;
    }

    public static void reset() {
        discount = null;
    }

    public static void clear() {
        discount = null;
    }

    public static void clearCart() {
        discount = null;
    }

    @Override
    public String toString() {
        // A null line list counts as zero lines rather than throwing; a null subtotal, total or
        // country prints as null.
        return "CartModel{id=" + id + ", lines=" + (lineItems != null ? lineItems.size() : 0) + ", subtotal=" + subtotal
                + ", total=" + total + ", countryCode=" + countryCode + "}";
    }

    /** A discount code entered on the cart and whether the shop applies it. */
    public static class CartDiscountCode {
        public final boolean applicable;
        public final String code;

        public CartDiscountCode(boolean applicable, String code) {
            this.applicable = applicable;
            this.code = code;
        }
    }
}
