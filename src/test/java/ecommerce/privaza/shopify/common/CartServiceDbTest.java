package ecommerce.privaza.shopify.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import ecommerce.privaza.shopify.AppResourceIds.StringIds;
import ecommerce.privaza.shopify.database.ShopifyDbHelper;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

/** The device's cart table keeps one row per product, variant and attributes through adds, updates and removals. */
@RunWith(RobolectricTestRunner.class)
public class CartServiceDbTest {

    private static ShoppingCartItem item(String variantId, int quantity, String engraving) {
        Variant variant = new Variant();
        variant.setVariants_Id(variantId);
        variant.setPrice(20f);
        ArrayList<Variant> variants = new ArrayList<>();
        variants.add(variant);
        ProductModel product = new ProductModel();
        product.setProduct_id("1001");
        product.setTitle("Classic Tee");
        product.setVariantList(variants);
        ShoppingCartItem item = new ShoppingCartItem();
        item.setProduct(product);
        item.setVariant_id(variantId);
        item.setQuantity(quantity);
        item.setSelling_plan_id("");
        if (engraving != null) {
            LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
            attributes.put("Engraving", engraving);
            item.setCustomAttributes(attributes);
        }
        return item;
    }

    private static int quantityOf(ArrayList<ShoppingCartItem> rows, String variantId, boolean withAttributes) {
        for (ShoppingCartItem row : rows) {
            boolean hasAttributes = row.getCustomAttributes() != null && !row.getCustomAttributes().isEmpty();
            if (row.getVariant_id().equals(variantId) && hasAttributes == withAttributes) return row.getQuantity();
        }
        return 0;
    }

    @Test
    public void addsUpdatesAndRemovalsKeepOneRowPerProductVariantAndAttributes() {
        Context context = RuntimeEnvironment.getApplication();
        SDKUtility.getInstance(context);
        CartService cartService = new CartService(context);
        ShopifyDbHelper db = ShopifyDbHelper.getInstance(context);

        cartService.performDBOperation(item("2001", 1, null), StringIds.addToCartTag, 1);
        cartService.performDBOperation(item("2001", 2, null), StringIds.addToCartTag, 2);
        cartService.performDBOperation(item("2001", 1, "A.B."), StringIds.addToCartTag, 1);
        cartService.performDBOperation(item("2002", 1, null), StringIds.addToCartTag, 1);
        ArrayList<ShoppingCartItem> rows = db.getCartItems();
        assertEquals(3, rows.size());
        assertEquals(3, quantityOf(rows, "2001", false));
        assertEquals(1, quantityOf(rows, "2001", true));

        cartService.performDBOperation(item("2001", 5, null), StringIds.updateCartTag, 5);
        cartService.performDBOperation(item("2002", 1, null), StringIds.removeFromCartTag, 0);
        rows = db.getCartItems();
        assertEquals(2, rows.size());
        assertEquals(5, quantityOf(rows, "2001", false));
        assertEquals(1, quantityOf(rows, "2001", true));
    }
}
