/*
 * Caps the media entries fetched per product while keeping the rest of ProductQuery's selection.
 */
package ecommerce.privaza.shopify.buy3.localization;

import android.content.Context;

import com.shopify.buy3.Storefront;

import java.util.ArrayList;

/** ProductQuery with at most imageLimit media entries per product. */
public class ProductQueryWithLimit extends ProductQuery {
    public ProductQueryWithLimit(Storefront.ImageQueryDefinition imageDefinition, int imageLimit,
                                 ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIds, Context context) {
        // imageLimit becomes the media page size; collections, variants and the rest still use
        // MAX_PAGE.
        super(imageDefinition, imageLimit, metafieldIds);
    }
}
