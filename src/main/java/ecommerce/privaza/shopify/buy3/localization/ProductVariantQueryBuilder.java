/*
 * Selects one variant together with enough of its parent product to build a product model from the
 * variant alone.
 */
package ecommerce.privaza.shopify.buy3.localization;

import com.shopify.buy3.Storefront;

/**
 * A variant as ShopifyMapper.toVariant reads it, with the product it belongs to (its details,
 * options and featured image), so that MetaFieldMapper can turn the variant into a product.
 */
public class ProductVariantQueryBuilder implements Storefront.ProductVariantQueryDefinition {
    private final Storefront.ImageQueryDefinition imageDefinition;

    public ProductVariantQueryBuilder(Storefront.ImageQueryDefinition imageDefinition) {
        this.imageDefinition = imageDefinition;
    }

    @Override
    public void define(Storefront.ProductVariantQuery query) {
        // Null metafield identifiers mean no variant metafields are selected here.
        ProductQuery.defineVariant(query, imageDefinition, null);
        // Includes the product fields MetaFieldMapper copies into the model: title, handle,
        // vendor, type, tags, description, featured image and options.
        query.product(product -> product
                .title()
                .handle()
                .vendor()
                .productType()
                .tags()
                .descriptionHtml()
                .availableForSale()
                .featuredImage(imageDefinition)
                .options(option -> option.name().values()));
    }
}
