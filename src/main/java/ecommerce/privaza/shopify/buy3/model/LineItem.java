package ecommerce.privaza.shopify.buy3.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import privaza.android.baselib.model.ImageInfo;

/**
 * A line of a checkout or an order. discountLineItem holds the discounts allocated to the line;
 * image is also reachable as imageInfo.
 */
public final class LineItem implements Serializable {
    public final String variantId;
    public final String productId;
    public final String title;
    public final String variantTitle;
    public int quantity;
    public final List<Checkout.DiscountAllocation> discountLineItem;
    public BigDecimal price;
    public final ImageInfo image;
    public final ImageInfo imageInfo;
    public final HashMap<String, String> customAttributes;

    public LineItem(String variantId, String productId, String title, String variantTitle, int quantity,
                    List<Checkout.DiscountAllocation> discountLineItem, BigDecimal price, ImageInfo image,
                    HashMap<String, String> customAttributes) {
        this.variantId = variantId;
        this.productId = productId;
        this.title = title;
        this.variantTitle = variantTitle;
        this.quantity = quantity;
        this.discountLineItem = discountLineItem != null ? discountLineItem : new ArrayList<>();
        this.price = price;
        this.image = image;
        this.imageInfo = image;
        this.customAttributes = customAttributes;
    }

    public HashMap<String, String> getCustomAttributes() {
        return customAttributes;
    }
}
