/*
 * Holds one checkout or order line, built by a single constructor that gives each alias field the
 * same value as its partner. title, quantity and price stay writable, which lets the order screen
 * adjust the copies made by Customer.Order.getUnfulfilledLineItems.
 */
package ecommerce.privaza.shopify.buy3.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import privaza.android.baselib.model.ImageInfo;

/**
 * A line of a checkout or an order, identified by its variant (id). discountLineItem (also
 * discountAllocations) holds the discounts allocated to the line; image is also reachable as
 * imageInfo and customAttributes as attributes.
 */
public final class LineItem implements Serializable {
    public final String id;
    public final String variantId;
    public final String productId;
    public String title;
    public final String variantTitle;
    public int quantity;
    public final List<Checkout.DiscountAllocation> discountLineItem;
    public final List<Checkout.DiscountAllocation> discountAllocations;
    public BigDecimal price;
    public final ImageInfo image;
    public final ImageInfo imageInfo;
    public final HashMap<String, String> customAttributes;
    public final HashMap<String, String> attributes;

    public LineItem(String variantId, String productId, String title, String variantTitle, int quantity,
                    List<Checkout.DiscountAllocation> discountLineItem, BigDecimal price, ImageInfo image,
                    HashMap<String, String> customAttributes) {
        // id comes from the variant, so two lines of the same variant share an id.
        this.id = variantId;
        this.variantId = variantId;
        this.productId = productId;
        this.title = title;
        this.variantTitle = variantTitle;
        this.quantity = quantity;
        // A null list becomes a fresh empty one, so neither discount name is ever null;
        // discountAllocations is then set from the field, not the argument, so it gets that same
        // list.
        this.discountLineItem = discountLineItem != null ? discountLineItem : new ArrayList<>();
        this.discountAllocations = this.discountLineItem;
        this.price = price;
        this.image = image;
        this.imageInfo = image;
        // Both attribute names share the map as given, which may be null; it is not copied.
        this.customAttributes = customAttributes;
        this.attributes = customAttributes;
    }

    public HashMap<String, String> getCustomAttributes() {
        return customAttributes;
    }
}
