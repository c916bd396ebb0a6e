/*
 * Carries one Storefront checkout as a value object, with nested classes for its address, discount
 * allocations, gift cards, shipping rates and the order it turned into. Every class is filled by a
 * single constructor; where two field names describe one value, the constructor assigns the same
 * argument to both, so they always hold the same reference. Only flagged, taxExempt and
 * extendedDetails can change after construction. DiscountAllocation and DiscountApplication are
 * Serializable because LineItem, itself Serializable, keeps lists of allocations.
 */
package ecommerce.privaza.shopify.buy3.model;

import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import org.joda.time.DateTime;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A Storefront checkout. Some values are read under two names: giftCards / appliedGiftCards,
 * discountAllocations / discountAllocationShipping (the shipping discounts), currencyCode /
 * currency, shippingLine / shippingRate. flagged, taxExempt and extendedDetails stay unset unless a
 * caller sets them.
 */
public class Checkout {
    public final String id;
    public final boolean ready;
    public final String webUrl;
    public final String currencyCode;
    public final String currency;
    public final boolean requiresShipping;
    public final List<LineItem> lineItems;
    public final ShippingRates availableShippingRates;
    public final ShippingRate shippingLine;
    public final ShippingRate shippingRate;
    public final BigDecimal totalTax;
    public final BigDecimal subtotalPrice;
    public final BigDecimal totalPrice;
    public final boolean taxesIncluded;
    public final String paymentDue;
    public final OrderInfo order;
    public final CheckoutAddress shippingAddress;
    public final List<GiftCard2> giftCards;
    public final List<GiftCard2> appliedGiftCards;
    public final List<DiscountAllocation> discountAllocations;
    public final List<DiscountAllocation> discountAllocationShipping;
    public final LinkedHashMap<String, String> customAttributes;
    public final String note;
    /**
     * Non-final, so any holder of the checkout can change these three after construction; the
     * constructor leaves them at false, false and null.
     */
    public boolean flagged;
    public boolean taxExempt;
    public Object extendedDetails;

    /**
     * Takes every final value at once and checks no argument, so nulls are stored as given and
     * only surface when a field is read.
     */
    public Checkout(String id, boolean ready, String webUrl, String currencyCode, boolean requiresShipping, List<LineItem> lineItems,
                    ShippingRates availableShippingRates, ShippingRate shippingLine, BigDecimal totalTax, BigDecimal subtotalPrice,
                    BigDecimal totalPrice, boolean taxesIncluded, String paymentDue, OrderInfo order, CheckoutAddress shippingAddress,
                    List<GiftCard2> giftCards, List<DiscountAllocation> discountAllocations, LinkedHashMap<String, String> customAttributes,
                    String note) {
        this.id = id;
        this.ready = ready;
        this.webUrl = webUrl;
        this.currencyCode = currencyCode;
        // Same string under both names; currency is never derived or converted separately.
        this.currency = currencyCode;
        this.requiresShipping = requiresShipping;
        this.lineItems = lineItems;
        this.availableShippingRates = availableShippingRates;
        this.shippingLine = shippingLine;
        // shippingRate and shippingLine always refer to the same ShippingRate object, or are both
        // null.
        this.shippingRate = shippingLine;
        this.totalTax = totalTax;
        this.subtotalPrice = subtotalPrice;
        this.totalPrice = totalPrice;
        this.taxesIncluded = taxesIncluded;
        this.paymentDue = paymentDue;
        this.order = order;
        this.shippingAddress = shippingAddress;
        this.giftCards = giftCards;
        this.appliedGiftCards = giftCards;
        this.discountAllocations = discountAllocations;
        // Both allocation names share one list; the constructor does not split shipping
        // allocations from the others, so discountAllocationShipping holds exactly what
        // discountAllocations holds.
        this.discountAllocationShipping = discountAllocations;
        this.customAttributes = customAttributes;
        this.note = note;
    }

    /** A shipping or billing address of the checkout. */
    public static class CheckoutAddress {
        /**
         * Every field is set once and may be null, since the constructor checks nothing.
         */
        public final String id;
        public final String address1;
        public final String address2;
        public final String phone;
        public final String company;
        public final String firstName;
        public final String lastName;
        public final String zip;
        public final String country;
        public final String city;
        public final String province;

        public CheckoutAddress(String id, String address1, String address2, String phone, String company, String firstName,
                               String lastName, String zip, String country, String city, String province) {
            this.id = id;
            this.address1 = address1;
            this.address2 = address2;
            this.phone = phone;
            this.company = company;
            this.firstName = firstName;
            this.lastName = lastName;
            this.zip = zip;
            this.country = country;
            this.city = city;
            this.province = province;
        }

        /**
         * Getters cover the printable address parts only; id and company are read as fields.
         */
        public String getAddress1() { return address1; }
        public String getAddress2() { return address2; }
        public String getPhone() { return phone; }
        public String getFirstName() { return firstName; }
        public String getLastName() { return lastName; }
        public String getZip() { return zip; }
        public String getCountry() { return country; }
        public String getCity() { return city; }
        public String getProvince() { return province; }
    }

    /**
     * A discount's share of a line or of the shipping, with the discounts it comes from; its type
     * (graphQLName, also discountType) names the kind of discount application.
     */
    public static class DiscountAllocation implements Serializable {
        /**
         * Kept as text rather than a number, so callers must parse it before doing arithmetic.
         */
        public final String amount;
        public final String currencyCode;
        public final List<DiscountApplication> discountApplications;
        /**
         * graphQLName names the allocation's kind; discountType is set to the same string, so
         * filtering by either name gives the same result.
         */
        public final String graphQLName;
        public final String discountType;

        public DiscountAllocation(String amount, String currencyCode, List<DiscountApplication> discountApplications, String graphQLName) {
            this.amount = amount;
            this.currencyCode = currencyCode;
            this.discountApplications = discountApplications;
            this.graphQLName = graphQLName;
            this.discountType = graphQLName;
        }
    }

    /** An automatic or script discount, by its title. */
    public static class DiscountApplication implements Serializable {
        public final String title;

        public DiscountApplication(String title) {
            // Holds only the title, so two applications with equal titles cannot be told apart in
            // this class.
            this.title = title;
        }
    }

    /** A gift card applied to the checkout; amount is the part of it used (amountUsed). */
    public static class GiftCard2 {
        public final String id;
        public final String lastCharacters;
        public final BigDecimal balance;
        public final BigDecimal amountUsed;
        public final BigDecimal amount;

        public GiftCard2(String id, String lastCharacters, BigDecimal balance, BigDecimal amountUsed) {
            this.id = id;
            this.lastCharacters = lastCharacters;
            this.balance = balance;
            this.amountUsed = amountUsed;
            // amountUsed and amount are one BigDecimal; balance is stored separately and is not
            // reduced by amountUsed here.
            this.amount = amountUsed;
        }
    }

    /** The order a completed checkout became; also reachable as id, number and orderName. */
    public static class OrderInfo {
        public final ID orderId;
        public final ID id;
        /**
         * Boxed Integer, so it can be null and must be checked before unboxing into an int.
         */
        public final Integer orderNumber;
        public final Integer number;
        /**
         * A Joda DateTime, unlike Customer.Order.processedAt, which is a java.util.Date;
         * converting between the two is left to callers.
         */
        public final DateTime processedAt;
        public final String name;
        public final String orderName;
        /**
         * Storefront enum values kept as they are, whereas Customer.Order keeps its statuses as
         * strings.
         */
        public final Storefront.OrderFulfillmentStatus fulfillmentStatus;
        public final Storefront.OrderFinancialStatus financialStatus;

        public OrderInfo(ID orderId, Integer orderNumber, DateTime processedAt, String name,
                         Storefront.OrderFulfillmentStatus fulfillmentStatus, Storefront.OrderFinancialStatus financialStatus) {
            // Each alias pair (orderId and id, orderNumber and number, name and orderName) takes
            // one constructor argument, so the two names cannot disagree.
            this.orderId = orderId;
            this.id = orderId;
            this.orderNumber = orderNumber;
            this.number = orderNumber;
            this.processedAt = processedAt;
            this.name = name;
            this.orderName = name;
            this.fulfillmentStatus = fulfillmentStatus;
            this.financialStatus = financialStatus;
        }
    }

    /** A shipping rate; id is the rate's handle, which selects it. */
    public static class ShippingRate {
        public final String id;
        public final String handle;
        public final BigDecimal price;
        public final String title;

        public ShippingRate(String id, BigDecimal price, String title) {
            this.id = id;
            this.handle = id;
            this.price = price;
            this.title = title;
        }
    }

    /** The rates offered for the checkout's address; ready is false while they are computed. */
    public static class ShippingRates {
        public final boolean ready;
        public final List<ShippingRate> shippingRates;

        public ShippingRates(boolean ready, List<ShippingRate> shippingRates) {
            this.ready = ready;
            // The list is stored as given, not copied, so changes the caller makes to it show
            // through this object.
            this.shippingRates = shippingRates;
        }
    }
}
