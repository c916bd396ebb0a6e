/*
 * Holds one immutable cart line as read from the Storefront cart, with several fields exposed
 * under more than one name. The constructor fills each alias from the same argument, so each pair
 * always agrees and shares the same list, map and image objects.
 */
package ecommerce.privaza.shopify.buy3.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;

import privaza.android.baselib.model.ImageInfo;

/**
 * A line of the Storefront cart, identified by lineItemId (also lineKey, cartLineItemId). title
 * is the variant's title and productTitle the product's;
 * discountAllocations (also lineDetails) are the discounts on the line, each printing as the JSON
 * of a cart line detail, so the list prints as a JSON array.
 */
public class CartLineItem {
    public final String lineItemId;
    public final String lineKey;
    public final String cartLineItemId;
    public final String sellingPlanId;
    public final String variantId;
    public final String productId;
    public final String productTitle;
    public final String title;
    public final String variantTitle;
    public final int quantity;
    public final BigDecimal price;
    public final List<CartLineDiscount> discountAllocations;
    public final List<CartLineDiscount> lineDetails;
    public final LinkedHashMap<String, String> attributes;
    public final LinkedHashMap<String, String> customAttributes;
    /**
     * The only field that is not final and not set by the constructor; it stays null until
     * assigned.
     */
    public LinkedHashMap<String, String> defaultAttributes;
    public final boolean currentlyNotInStock;
    public final boolean availableForSale;
    public final String subscriptionString;
    public final String productType;
    public final int quantityAvailable;
    public final ImageInfo imageInfo;
    public final ImageInfo image;

    public CartLineItem(String lineItemId, String sellingPlanId, String variantId, String productId, String productTitle,
                        String title, int quantity, BigDecimal price, List<CartLineDiscount> discountAllocations,
                        LinkedHashMap<String, String> attributes, boolean currentlyNotInStock, boolean availableForSale,
                        String subscriptionString, String productType, int quantityAvailable, ImageInfo imageInfo) {
        this.lineItemId = lineItemId;
        // lineKey and cartLineItemId hold the same id as lineItemId.
        this.lineKey = lineItemId;
        this.cartLineItemId = lineItemId;
        this.sellingPlanId = sellingPlanId;
        this.variantId = variantId;
        this.productId = productId;
        this.productTitle = productTitle;
        this.title = title;
        // variantTitle equals title, the variant's title.
        this.variantTitle = title;
        this.quantity = quantity;
        this.price = price;
        this.discountAllocations = discountAllocations;
        // Both names refer to the same list object, so a change through one shows through the
        // other.
        this.lineDetails = discountAllocations;
        this.attributes = attributes;
        // attributes and customAttributes are likewise one map.
        this.customAttributes = attributes;
        this.currentlyNotInStock = currentlyNotInStock;
        this.availableForSale = availableForSale;
        this.subscriptionString = subscriptionString;
        this.productType = productType;
        this.quantityAvailable = quantityAvailable;
        this.imageInfo = imageInfo;
        // imageInfo and image are one object too.
        this.image = imageInfo;
    }

    /** A discount on one cart line: the amount it takes off and its title (null for a code). */
    public static class CartLineDiscount {
        public final BigDecimal amount;
        public final String title;

        public CartLineDiscount(BigDecimal amount, String title) {
            this.amount = amount;
            this.title = title;
        }

        /** The JSON of a cart line detail: {"discountTile": title, "discountedAmount": amount}. */
        @Override
        public String toString() {
            JSONObject json = new JSONObject();
            try {
                // The keys are kept exactly as spelled, because a reader of this JSON looks them
                // up by these names.
                json.put("discountTile", title);
                json.put("discountedAmount", amount);
            } catch (JSONException e) {
                // toString cannot declare a checked exception, so a JSONException is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
            return json.toString();
        }
    }
}
