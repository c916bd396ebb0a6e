/*
 * Holds one shipment of an order with its line items; statusUrl is the same string as url.
 */
package ecommerce.privaza.shopify.buy3.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One shipment of an order: the carrier, its tracking number and page, and the items it holds. */
public final class Fulfillment implements Serializable {
    public final String company;
    public final String number;
    public final String url;
    public final String statusUrl;
    public final ArrayList<LineItem> lineItems;

    public Fulfillment(String company, String number, String url, List<LineItem> lineItems) {
        this.company = company;
        this.number = number;
        this.url = url;
        this.statusUrl = url;
        // Copies the list, so later changes to the caller's list do not reach this shipment; null
        // becomes an empty list, so lineItems is never null.
        this.lineItems = lineItems != null ? new ArrayList<>(lineItems) : new ArrayList<>();
    }
}
