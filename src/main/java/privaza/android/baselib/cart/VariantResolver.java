/*
 * Picks a product's variant whose id matches the given id in full or by its trailing number after
 * the last slash. The first match in the product's variant list wins, and null is returned when
 * nothing matches or any input is null.
 */
package privaza.android.baselib.cart;

import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

/**
 * Finds a product's variant by its id, given whole ("gid://shopify/ProductVariant/1") or as the
 * number alone.
 */
public class VariantResolver {
    private static final VariantResolver instance = new VariantResolver();

    public static VariantResolver getInstance() {
        return instance;
    }

    public Variant getVariant(ProductModel product, String variantId) {
        if (product == null || product.getVariantList() == null || variantId == null) {
            return null;
        }
        for (Variant variant : product.getVariantList()) {
            String id = variant.getVariants_Id();
            if (id != null && (id.equals(variantId) || id.endsWith("/" + variantId) || variantId.endsWith("/" + id))) {
                return variant;
            }
        }
        return null;
    }
}
