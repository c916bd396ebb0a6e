/*
 * Holds the shop session as a process-wide singleton. getInstance keeps one SDKUtility per
 * application context, and graphClient builds the GraphClient on first use from stored
 * preferences. The customer and token are cached in statics and fall back to the user details
 * preferences, which stored can only read once getInstance has run. setCheckoutNew also records
 * the order id, the summary bundle from OrderSummaryRows and the totals. clearCart, clearCheckOut
 * and clearWebCheckoutdata each reset a separate part of this state.
 */
package ecommerce.privaza.shopify.common;

import ecommerce.privaza.shopify.checkout.OrderSummaryRows;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.gson.Gson;
import com.shopify.buy3.GraphClient;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ecommerce.privaza.shopify.buy3.model.CartLineItem;
import ecommerce.privaza.shopify.buy3.model.CartModel;
import ecommerce.privaza.shopify.buy3.model.Checkout;
import ecommerce.privaza.shopify.buy3.model.Customer;
import ecommerce.privaza.shopify.buy3.model.DiscountCode;
import ecommerce.privaza.shopify.buy3.model.LineItem;
import ecommerce.plobalapps.shopify.common.Utility;

/**
 * The shop session: the Storefront GraphClient, made from the stored shop domain (preference
 * shop_url) and Storefront access token (preference sdk_api_key), the signed-in customer, and the
 * cart and checkout being worked on with what the checkout screens show of them.
 */
public final class SDKUtility {
    /**
     * Shared static list of checkout lines; clearCart swaps in a new empty list rather than
     * clearing it, so a reference taken earlier still holds the old lines.
     */
    public static List<LineItem> CartLineItemList = new ArrayList<>();

    private static SDKUtility instance;
    /**
     * Cached per process; null until set or first loaded from preferences.
     */
    private static Customer customer;
    private static Customer.CustomerAccessToken customerAccessToken;

    private final Context context;
    private GraphClient client;

    public Checkout checkoutNew;
    public Checkout checkoutOld;
    public CartModel cart;
    public DiscountCode localDiscount;
    public DiscountCode discounfFromWeb;
    public String subtotalprice;
    public String shippingRate;
    public String totalTax;
    public boolean taxIncluded;
    public String shippingMethod;
    public String cardEnd;
    public String guestEmail;
    public String orderId;
    public String orderName;
    public Checkout.CheckoutAddress billingAddress;
    public Checkout.CheckoutAddress shippingAddress;
    public Bundle orderDetailsFromCheckOut = new Bundle();

    private SDKUtility(Context context) {
        this.context = context;
    }

    /** The session of the running application (a new application starts a new session). */
    public static synchronized SDKUtility getInstance(Context context) {
        // The comparison is by reference, so a different application context replaces the whole
        // session, including the client, the cart and the checkout fields.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SDKUtility(context.getApplicationContext());
        }
        return instance;
    }

    /** Builds the GraphClient again from the stored shop domain and access token. */
    public synchronized void initializeBuyClient() {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Calling this again replaces the client, which is how a changed shop_url or sdk_api_key
        // takes effect; graphClient itself only builds one when none exists.
        client = GraphClient.builder(context)
                .shopDomain(preferences.getString("shop_url", ""))
                .accessToken(preferences.getString("sdk_api_key", ""))
                .build();
    }

    /** The shop's GraphClient; getInstance must have been called once. */
    public static GraphClient graphClient() {
        SDKUtility sdkUtility = instance;
        if (sdkUtility == null) {
            throw new IllegalStateException("SDKUtility.getInstance(context) was never called");
        }
        // Locking the instance is the same lock the synchronized initializeBuyClient takes, so two
        // threads cannot both build a client.
        synchronized (sdkUtility) {
            if (sdkUtility.client == null) {
                sdkUtility.initializeBuyClient();
            }
            return sdkUtility.client;
        }
    }

    /** The same client: the stand-in SDK keeps no response cache to bypass. */
    public static GraphClient getNoCacheGraphClient() {
        // Both accessors return the same object, so settings applied to one show on the other.
        return graphClient();
    }

    /** The signed-in customer; after a restart, the one stored at sign-in (Utility.storeUserDetails). */
    public static Customer getCustomer() {
        if (customer == null) {
            // A null result from stored (no session yet, or nothing saved) leaves the cache empty,
            // so the next call reads the preferences again.
            customer = stored(Utility.CUSTOMEROBJECT, Customer.class);
        }
        return customer;
    }

    public static void setCustomer(Customer signedIn) {
        // Replaces only the cached customer; the stored copy in preferences is not written here.
        customer = signedIn;
    }

    public static Customer.CustomerAccessToken getCustomerAccessToken() {
        if (customerAccessToken == null) {
            customerAccessToken = stored(Utility.CUSTOMERTOKEN, Customer.CustomerAccessToken.class);
        }
        return customerAccessToken;
    }

    private static <T> T stored(String key, Class<T> type) {
        SDKUtility session = instance;
        // Reads the JSON saved under key in the user details preferences; Gson returns null when
        // that value is null.
        return session == null ? null : new Gson().fromJson(session.context.getSharedPreferences(Utility.USER_BASIC_DETAILS, Context.MODE_PRIVATE).getString(key, null), type);
    }

    public static void setCustomerAccessToken(Customer.CustomerAccessToken token) {
        customerAccessToken = token;
    }

    /**
     * The discount the cart's lines carry in total. It also becomes the cart discount
     * (CartModel.setDiscount) under the cart's first discount code, or none without a code.
     */
    public float calculateDiscountAmount(CartModel cartModel) {
        // Example: two lines with allocations of 5 and 2.50 give 7.50, stored as the discount
        // amount text "7.50" and returned as 7.5f.
        BigDecimal total = BigDecimal.ZERO;
        for (CartLineItem lineItem : cartModel.lineItems) {
            for (CartLineItem.CartLineDiscount lineDiscount : lineItem.discountAllocations) {
                total = total.add(lineDiscount.amount);
            }
        }
        // Only the first discount application's code and applicable flag are used, even when
        // several are present.
        if (cartModel.discountApplications != null && !cartModel.discountApplications.isEmpty()) {
            CartModel.CartDiscountCode code = cartModel.discountApplications.get(0);
            CartModel.setDiscount(new DiscountCode(total.toPlainString(), code.applicable, code.code));
        } else {
            CartModel.setDiscount(null);
        }
        return total.floatValue();
    }

    public Checkout getCheckoutNew() { return checkoutNew; }
    public void setCheckoutNew(Checkout checkout) {
        checkoutNew = checkout;
        // a checkout that became an order is also the finished one the order page reads
        if (checkout != null && checkout.order != null) checkoutOld = checkout;
        // the id the order is looked up by: the order's own, or the checkout's until it became one
        if (checkout != null) orderId = checkout.order != null ? checkout.order.orderId.toString() : checkout.id;
        // The summary is rebuilt on every set, and a null checkout turns it into an empty bundle.
        orderDetailsFromCheckOut = OrderSummaryRows.of(context, checkout, localDiscount);
        // the totals the order page reads: the current checkout's
        if (checkout != null && checkout.subtotalPrice != null && checkout.totalTax != null) {
            // The three values are written only together; a checkout lacking subtotal or tax keeps
            // whatever totals were set before.
            subtotalprice = checkout.subtotalPrice.toPlainString();
            totalTax = checkout.totalTax.toPlainString();
            taxIncluded = checkout.taxesIncluded;
        }
    }
    public Checkout getCheckoutOld() { return checkoutOld; }
    public CartModel getCart() { return cart; }
    public void setCart(CartModel cartModel) { cart = cartModel; }
    public DiscountCode getLocalDiscount() { return localDiscount; }
    public void setLocalDiscount(DiscountCode discount) { localDiscount = discount; }
    public DiscountCode getDiscounfFromWeb() { return discounfFromWeb; }
    public String getSubtotalprice() { return subtotalprice; }
    public void setSubtotalprice(String value) { subtotalprice = value; }
    public String getShippingRate() { return shippingRate; }
    public void setShippingRate(String value) { shippingRate = value; }
    public String getTotalTax() { return totalTax; }
    public boolean getTaxIncluded() { return taxIncluded; }
    public String getShippingMethod() { return shippingMethod; }
    public String getCardEnd() { return cardEnd; }
    public String getGuestEmail() { return guestEmail; }
    public void setGuestEmail(String value) { guestEmail = value; }
    public String getOrderId() { return orderId; }
    public String getOrderName() { return orderName; }
    public Checkout.CheckoutAddress getBillingAddress() { return billingAddress; }
    public Checkout.CheckoutAddress getShippingAddress() { return shippingAddress; }
    public Bundle getOrderDetailsFromCheckOut() { return orderDetailsFromCheckOut; }

    /** Forgets the cart and the lines prepared from it for a checkout. */
    public void clearCart() {
        // The checkout and the web checkout data are left as they are.
        cart = null;
        CartLineItemList = new ArrayList<>();
    }

    /** Ends the current checkout: it stays readable as checkoutOld, and its local discount goes. */
    public void clearCheckOut() {
        // Only a non-null checkout replaces checkoutOld, so clearing twice keeps the last real
        // checkout.
        if (checkoutNew != null) {
            checkoutOld = checkoutNew;
        }
        checkoutNew = null;
        localDiscount = null;
    }

    /** Forgets what the web checkout reported: totals, shipping, payment card, order and addresses. */
    public void clearWebCheckoutdata() {
        // checkoutNew, checkoutOld and the cart are untouched; the summary becomes an empty bundle
        // rather than null.
        discounfFromWeb = null;
        subtotalprice = null;
        shippingRate = null;
        totalTax = null;
        taxIncluded = false;
        shippingMethod = null;
        cardEnd = null;
        guestEmail = null;
        orderId = null;
        orderName = null;
        billingAddress = null;
        shippingAddress = null;
        orderDetailsFromCheckOut = new Bundle();
    }
}
