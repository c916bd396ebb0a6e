/*
 * Models a signed-in customer together with nested value classes for the address book, the access
 * token and the customer's orders. The alias fields identity, customerAccessToken and status are
 * assigned the same constructor argument as their partners. Order is passed between Android
 * components by serializing the whole object into a Parcel and reading it back, and
 * getUnfulfilledLineItems gives the order screen fresh LineItem objects it can change without
 * touching the order itself.
 */
package ecommerce.privaza.shopify.buy3.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import privaza.android.baselib.model.AddressModel;

/**
 * A signed-in customer. The id is also reachable as identity and the access token as
 * customerAccessToken; password and fbUserId are kept for the social and phone sign-ins.
 */
public class Customer {
    public final String id;
    public final String identity;
    public final CustomerAccessToken accessToken;
    public final CustomerAccessToken customerAccessToken;
    public final String firstName;
    public final String lastName;
    public final String email;
    public final AddressModel defaultAddress;
    public final AddressBook addresses;
    public final List<Order> orders;
    public final List<String> tags;
    /**
     * Non-final and not set by the constructor, so they stay null until a caller assigns them;
     * mobile below works the same way.
     */
    public String password;
    public String fbUserId;
    /** The customer's phone number, where the sign-in knows it (the phone sign-in). */
    public String mobile;

    public Customer(String id, CustomerAccessToken accessToken, String firstName, String lastName, String email,
                    AddressModel defaultAddress, AddressBook addresses, List<Order> orders, List<String> tags) {
        this.id = id;
        this.identity = id;
        this.accessToken = accessToken;
        this.customerAccessToken = accessToken;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.defaultAddress = defaultAddress;
        this.addresses = addresses;
        this.orders = orders;
        this.tags = tags;
    }

    /** The customer's saved addresses, in the shop's order. */
    public static class AddressBook {
        public final List<AddressModel> items;

        public AddressBook(List<AddressModel> items) {
            // Stored as given, so the caller's list and this one are the same object.
            this.items = items;
        }
    }

    /** A Storefront access token and when it expires. */
    public static class CustomerAccessToken {
        public final String accessToken;
        /**
         * Nothing here compares expiresAt with the current time; callers decide whether the token
         * is still valid.
         */
        public final Date expiresAt;

        public CustomerAccessToken(String accessToken, Date expiresAt) {
            this.accessToken = accessToken;
            this.expiresAt = expiresAt;
        }
    }

    /**
     * One order. id is the number of its gid and graphId the gid itself; fulfillmentItemList holds
     * its shipments; status is its fulfillment status.
     */
    public static class Order implements Parcelable, Serializable {
        public final String id;
        public final String graphId;
        /**
         * Boxed, so it may be null and needs a check before use as an int.
         */
        public final Integer orderNumber;
        public final String email;
        public final String name;
        public final Date processedAt;
        public final String customerUrl;
        public final String orderStatusUrl;
        public final BigDecimal totalPrice;
        public final List<LineItem> lineItems;
        public final String financialStatus;
        public final String fulfillmentStatus;
        public final String status;
        public final String currencyCode;
        public final List<Fulfillment> fulfillmentItemList;

        public Order(String id, String graphId, Integer orderNumber, String email, String name, Date processedAt, String customerUrl,
                     String orderStatusUrl, BigDecimal totalPrice, List<LineItem> lineItems, String financialStatus,
                     String fulfillmentStatus, String currencyCode, List<Fulfillment> fulfillmentItemList) {
            this.id = id;
            this.graphId = graphId;
            this.orderNumber = orderNumber;
            this.email = email;
            this.name = name;
            this.processedAt = processedAt;
            this.customerUrl = customerUrl;
            this.orderStatusUrl = orderStatusUrl;
            this.totalPrice = totalPrice;
            this.lineItems = lineItems;
            this.financialStatus = financialStatus;
            this.fulfillmentStatus = fulfillmentStatus;
            // status is the same string as fulfillmentStatus; financialStatus is kept only under
            // its own name.
            this.status = fulfillmentStatus;
            this.currencyCode = currencyCode;
            this.fulfillmentItemList = fulfillmentItemList;
        }

        public Date getOrderDate() { return processedAt; }
        public BigDecimal getTotalPrice() { return totalPrice; }
        public List<LineItem> getLineItems() { return lineItems; }
        public String getFinancialStatus() { return financialStatus; }
        public String getFulfillmentStatus() { return fulfillmentStatus; }
        public String getCurrencyCode() { return currencyCode; }

        /**
         * Fresh copies of the ordered lines, at their ordered quantities: the order screen takes
         * the shipped quantities off these copies as it lays out each shipment.
         */
        public ArrayList<LineItem> getUnfulfilledLineItems() {
            ArrayList<LineItem> copies = new ArrayList<>();
            // Throws NullPointerException when lineItems is null; an empty list gives an empty
            // result.
            for (LineItem item : lineItems) {
                // Only the LineItem objects are new: the discount list, image and attribute map
                // are passed through, so the copies share them with the originals. Changing
                // quantity, title or price on a copy leaves the order untouched. Passing variantId
                // first keeps id unchanged, since LineItem sets id from it.
                copies.add(new LineItem(item.variantId, item.productId, item.title, item.variantTitle, item.quantity,
                        item.discountLineItem, item.price, item.image, item.customAttributes));
            }
            return copies;
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no special contents are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Java-serializes the whole order, including its line items and fulfillments; this
            // fails at runtime if any object it reaches is not Serializable, and the flags are
            // ignored.
            dest.writeSerializable(this);
        }

        public static final Creator<Order> CREATOR = new Creator<Order>() {
            @Override
            public Order createFromParcel(Parcel source) {
                // Reads back a new Order built by deserialization, not the instance that was
                // written; the cast holds because writeToParcel only ever writes an Order.
                return (Order) source.readSerializable();
            }

            @Override
            public Order[] newArray(int size) {
                return new Order[size];
            }
        };
    }
}
