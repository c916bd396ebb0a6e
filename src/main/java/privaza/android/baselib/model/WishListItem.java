/*
 * A plain bean with no logic: product and variant id are set separately, so nothing ties the id to
 * one of the product's variants, and available_onStore stays false until set.
 */
package privaza.android.baselib.model;

/**
 * One wish list entry: the product, the chosen variant and whether the shop still sells it.
 */
public class WishListItem {

    private ProductModel product;
    private String variant_id;
    private boolean available_onStore;

    public WishListItem() {
    }

    public ProductModel getProduct() { return product; }
    public void setProduct(ProductModel product) { this.product = product; }

    public String getVariant_id() { return variant_id; }
    public void setVariant_id(String variant_id) { this.variant_id = variant_id; }

    public boolean isAvailable_onStore() { return available_onStore; }
    public void setIsAvailable_onStore(boolean available_onStore) { this.available_onStore = available_onStore; }
}
