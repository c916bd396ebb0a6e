/*
 * Builds a product selection whose parts are switched on by the constructor arguments: metafields
 * only when identifiers are given, and variants only when the flag is set.
 */
package ecommerce.privaza.shopify.buy3.localization;

import com.shopify.buy3.Storefront;

import java.util.List;

/**
 * A product's title and the metafields named by identifiers. With byIdOnly "true" it selects the
 * product's variants instead (as ShopifyMapper.updateProductVariants reads them); with fetchAll
 * both.
 */
public class MetafieldsQueryDefinition implements Storefront.ProductQueryDefinition {
    private final boolean variants;
    private final List<Storefront.HasMetafieldsIdentifier> identifiers;

    public MetafieldsQueryDefinition(String byIdOnly) {
        // Boolean.parseBoolean gives true only for "true" in any letter case; null or anything
        // else gives false, and no metafields are selected.
        this(Boolean.parseBoolean(byIdOnly), null);
    }

    public MetafieldsQueryDefinition(List<Storefront.HasMetafieldsIdentifier> identifiers) {
        this(false, identifiers);
    }

    public MetafieldsQueryDefinition(boolean fetchAll, List<Storefront.HasMetafieldsIdentifier> identifiers) {
        this.variants = fetchAll;
        this.identifiers = identifiers;
    }

    @Override
    public void define(Storefront.ProductQuery query) {
        query.title();
        if (identifiers != null && !identifiers.isEmpty()) {
            query.metafields(identifiers, ProductQuery::defineMetafield);
        }
        if (variants) {
            // Variant images carry only id and url, and each variant asks for the same metafield
            // identifiers.
            query.variants(args -> args.first(ProductQuery.MAX_PAGE), connection -> connection.edges(edge -> edge.node(variant ->
                    ProductQuery.defineVariant(variant, image -> image.id().url(args -> { }), identifiers))));
        }
    }
}
