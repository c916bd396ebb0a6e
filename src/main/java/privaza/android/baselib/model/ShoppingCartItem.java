/*
 * Carries one cart line between screens and storage as a mutable bean; every field is set alone
 * through its setter, and nothing here checks or derives one field from another. As a Parcelable
 * it does not write fields one by one. writeToParcel puts the whole object in as a single
 * Serializable and CREATOR reads it back, so everything it reaches, such as the product and the
 * line detail list, must be serializable too.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One line of the cart: a product with the chosen variant and quantity, its line properties and
 * selling plan, and the state of the line against the shop's cart (synced, line id, discounts,
 * availability). It travels in bundles as a Parcelable that carries its serialized form.
 */
public class ShoppingCartItem implements Parcelable, Serializable {

    /**
     * Fixed so that a parcel, which carries the serialized form, still reads back after compatible
     * field changes.
     */
    private static final long serialVersionUID = 1L;

    private ProductModel product;
    private String variant_id;
    /**
     * Set as given; nothing here keeps it within availQuantity or variantAvailableQuantity, so
     * callers must cap it themselves.
     */
    private int quantity;
    // Stock left for the variant; -1 when the shop did not report it.
    private int availQuantity;
    /**
     * Starts at -1 rather than the default 0, so a count never set differs from a real stock of
     * zero.
     */
    private int variantAvailableQuantity = -1;
    private int variantIndex;
    private boolean availableForSale;
    private boolean isOutOfStock;
    /**
     * LinkedHashMap keeps keys in the order they were put, so properties come back in that order
     * when read.
     */
    private LinkedHashMap<String, String> customAttributes;
    /**
     * Same shape as customAttributes but kept apart; no method here copies one into the other, so
     * callers move values between them.
     */
    private LinkedHashMap<String, String> tempCustomAttributes;
    private String selling_plan_id;
    private String selling_plan_name;
    private String subscriptionString;
    private String subscriptionOnly;
    private String line_item_unique_id;
    // Id of the line in the shop's cart; empty until the line is synced.
    private String cartLineItemId = "";
    // 1 when the line is stored in the shop's cart, 0 while it waits to be sent.
    private int isSync;
    /**
     * An int flag like isSync rather than a boolean, set and read as given.
     */
    private int has_discount_allocation;
    /**
     * No list is created here, so this stays null until a caller sets one.
     */
    private List<CartLineDetailsModel> cartLineDetailsModel;
    private boolean stepperClicked;
    private boolean itemAvailableOnShopify;
    private boolean itemAvailableOnServerCart;

    public ShoppingCartItem() {
    }

    public ProductModel getProduct() { return product; }
    public void setProduct(ProductModel product) { this.product = product; }

    public String getVariant_id() { return variant_id; }
    public void setVariant_id(String variant_id) { this.variant_id = variant_id; }

    public int getQuantity() { return quantity; }
    public void setQuantity(int quantity) { this.quantity = quantity; }

    public int getAvailQuantity() { return availQuantity; }
    public void setAvailQuantity(int availQuantity) { this.availQuantity = availQuantity; }

    public int getVariantAvailableQuantity() { return variantAvailableQuantity; }
    public void setVariantAvailableQuantity(int variantAvailableQuantity) { this.variantAvailableQuantity = variantAvailableQuantity; }

    public int getVariantIndex() { return variantIndex; }
    public void setVariantIndex(int variantIndex) { this.variantIndex = variantIndex; }

    /**
     * Both getters read the one field, so switching between them changes nothing.
     */
    public boolean isAvailableForSale() { return availableForSale; }
    // Kotlin callers write the flag both as isAvailableForSale and as availableForSale.
    public boolean getAvailableForSale() { return availableForSale; }
    public void setAvailableForSale(boolean availableForSale) { this.availableForSale = availableForSale; }

    public boolean isOutOfStock() { return isOutOfStock; }
    public void setIsOutOfStock(boolean isOutOfStock) { this.isOutOfStock = isOutOfStock; }

    public LinkedHashMap<String, String> getCustomAttributes() { return customAttributes; }
    public void setCustomAttributes(LinkedHashMap<String, String> customAttributes) { this.customAttributes = customAttributes; }

    public LinkedHashMap<String, String> getTempCustomAttributes() { return tempCustomAttributes; }
    public void setTempCustomAttributes(LinkedHashMap<String, String> tempCustomAttributes) { this.tempCustomAttributes = tempCustomAttributes; }

    public String getSelling_plan_id() { return selling_plan_id; }
    public void setSelling_plan_id(String selling_plan_id) { this.selling_plan_id = selling_plan_id; }

    public String getSelling_plan_name() { return selling_plan_name; }
    public void setSelling_plan_name(String selling_plan_name) { this.selling_plan_name = selling_plan_name; }

    public String getSubscriptionString() { return subscriptionString; }
    public void setSubscriptionString(String subscriptionString) { this.subscriptionString = subscriptionString; }

    public String getSubscriptionOnly() { return subscriptionOnly; }
    public void setSubscriptionOnly(String subscriptionOnly) { this.subscriptionOnly = subscriptionOnly; }

    public String getLine_item_unique_id() { return line_item_unique_id; }
    public void setLine_item_unique_id(String line_item_unique_id) { this.line_item_unique_id = line_item_unique_id; }

    public String getCartLineItemId() { return cartLineItemId; }
    public void setCartLineItemId(String cartLineItemId) { this.cartLineItemId = cartLineItemId; }

    public int getIsSync() { return isSync; }
    public void setIsSync(int isSync) { this.isSync = isSync; }

    public int getHas_discount_allocation() { return has_discount_allocation; }
    public void setHas_discount_allocation(int has_discount_allocation) { this.has_discount_allocation = has_discount_allocation; }

    public List<CartLineDetailsModel> getCartLineDetailsModel() { return cartLineDetailsModel; }
    public void setCartLineDetailsModel(List<CartLineDetailsModel> cartLineDetailsModel) { this.cartLineDetailsModel = cartLineDetailsModel; }

    public boolean isStepperClicked() { return stepperClicked; }
    public void setStepperClicked(boolean stepperClicked) { this.stepperClicked = stepperClicked; }

    public boolean isItemAvailableOnShopify() { return itemAvailableOnShopify; }
    public void setItemAvailableOnShopify(boolean itemAvailableOnShopify) { this.itemAvailableOnShopify = itemAvailableOnShopify; }

    public boolean isItemAvailableOnServerCart() { return itemAvailableOnServerCart; }
    public void setItemAvailableOnServerCart(boolean itemAvailableOnServerCart) { this.itemAvailableOnServerCart = itemAvailableOnServerCart; }

    @Override
    public int describeContents() {
        // Zero: the parcel holds only the serialized object and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the object graph as one value and ignores flags; a non-transient field holding a
        // non-serializable object makes the write throw a RuntimeException.
        dest.writeSerializable(this);
    }

    /**
     * Must stay paired with writeToParcel: reading expects exactly the one serialized value
     * written there.
     */
    public static final Creator<ShoppingCartItem> CREATOR = new Creator<ShoppingCartItem>() {
        @Override
        public ShoppingCartItem createFromParcel(Parcel in) {
            // The value read is cast back to this class; a parcel written by other code would fail
            // with ClassCastException.
            return (ShoppingCartItem) in.readSerializable();
        }

        @Override
        public ShoppingCartItem[] newArray(int size) {
            // Only allocates the array; its slots stay null until filled.
            return new ShoppingCartItem[size];
        }
    };
}
