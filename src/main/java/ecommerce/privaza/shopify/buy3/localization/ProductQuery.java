/*
 * Defines the full product selection used wherever a product is fetched for ShopifyMapper. The
 * constructors fix three inputs that define then applies: imageDefinition for every image,
 * mediaLimit for the media page, and metafieldIds for both the product and each variant.
 * defineVariant, defineAdjustment, defineMetafield and defineMoney are static pieces shared with
 * the cart, variant and metafield definitions in this package. A field added to one of them
 * therefore appears in every query that uses it.
 */
package ecommerce.privaza.shopify.buy3.localization;

import android.content.Context;

import com.shopify.buy3.Storefront;

import java.util.ArrayList;
import java.util.List;

/**
 * A product as ShopifyMapper.toProductModel reads it: its details, collections, options, media
 * (images and videos), selling plans, variants and the metafields named by metafieldIds (none when
 * null). Images are drawn by imageDefinition.
 */
public class ProductQuery implements Storefront.ProductQueryDefinition {
    /**
     * Page size for every connection selected here; items past the first 250 (collections, selling
     * plans, variants and the like) are never fetched.
     */
    static final int MAX_PAGE = 250;

    private final Storefront.ImageQueryDefinition imageDefinition;
    private final ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIds;
    private final int mediaLimit;

    public ProductQuery(Storefront.ImageQueryDefinition imageDefinition, ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIds, Context context) {
        // This public form always asks for up to MAX_PAGE media entries.
        this(imageDefinition, MAX_PAGE, metafieldIds);
    }

    /**
     * Package-private so ProductQueryWithLimit can pass a smaller media page.
     */
    ProductQuery(Storefront.ImageQueryDefinition imageDefinition, int mediaLimit, ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIds) {
        this.imageDefinition = imageDefinition;
        this.mediaLimit = mediaLimit;
        this.metafieldIds = metafieldIds;
    }

    @Override
    public void define(Storefront.ProductQuery query) {
        query
                .title()
                .handle()
                .vendor()
                .productType()
                .tags()
                .descriptionHtml()
                .onlineStoreUrl()
                .createdAt()
                .updatedAt()
                .publishedAt()
                .availableForSale()
                .requiresSellingPlan()
                .featuredImage(imageDefinition)
                .collections(args -> args.first(MAX_PAGE), collections -> collections
                        .edges(edge -> edge.node(collection -> collection.title())))
                .options(option -> option.name().values())
                .media(args -> args.first(mediaLimit), media -> media.edges(edge -> edge.node(node -> node
                        .onMediaImage(image -> image.image(original -> {
                            // Media images get the caller's image fields and also originalSrc, the
                            // original source.
                            imageDefinition.define(original);
                            original.originalSrc();
                        }))
                        .onExternalVideo(video -> video.host().originUrl().previewImage(imageDefinition))
                        .onVideo(video -> video.sources(source -> source.url()).previewImage(imageDefinition)))))
                .sellingPlanGroups(args -> args.first(MAX_PAGE), groups -> groups.edges(edge -> edge.node(group -> group
                        .name()
                        .sellingPlans(args -> args.first(MAX_PAGE), plans -> plans.edges(planEdge -> planEdge.node(plan -> plan
                                .priceAdjustments(ProductQuery::defineAdjustment)))))))
                .variants(args -> args.first(MAX_PAGE), variants -> variants.edges(edge -> edge.node(variant ->
                        defineVariant(variant, imageDefinition, metafieldIds))));
        // Product metafields are selected only for a non-empty identifier list; null means none.
        if (metafieldIds != null && !metafieldIds.isEmpty()) {
            query.metafields(metafieldIds, ProductQuery::defineMetafield);
        }
    }

    /** The variant fields ShopifyMapper.toVariant reads, its selling plans and metafields. */
    static void defineVariant(Storefront.ProductVariantQuery variant, Storefront.ImageQueryDefinition imageDefinition,
                              List<Storefront.HasMetafieldsIdentifier> metafieldIds) {
        // imageDefinition is called directly for the variant image, so it must not be null. A null
        // or empty metafieldIds selects no variant metafields.
        variant
                .title()
                .sku()
                .availableForSale()
                .currentlyNotInStock()
                .quantityAvailable()
                .weight()
                .weightUnit()
                .price(ProductQuery::defineMoney)
                .compareAtPrice(ProductQuery::defineMoney)
                .image(image -> {
                    imageDefinition.define(image);
                    image.originalSrc();
                })
                .selectedOptions(option -> option.name().value())
                .sellingPlanAllocations(args -> args.first(MAX_PAGE), allocations -> allocations.edges(edge -> edge.node(allocation -> allocation
                        .sellingPlan(plan -> plan.name().options(option -> option.name().value()))
                        .priceAdjustments(adjustment -> adjustment
                                .price(ProductQuery::defineMoney)
                                .compareAtPrice(ProductQuery::defineMoney)
                                .perDeliveryPrice(ProductQuery::defineMoney)))));
        if (metafieldIds != null && !metafieldIds.isEmpty()) {
            variant.metafields(metafieldIds, ProductQuery::defineMetafield);
        }
    }

    static void defineAdjustment(Storefront.SellingPlanPriceAdjustmentQuery adjustment) {
        // Each adjustment answers as one of three kinds: a fixed amount off, a fixed price, or a
        // percentage. Only the matching branch is filled.
        adjustment.adjustmentValue(value -> value
                .onSellingPlanFixedAmountPriceAdjustment(fixedAmount -> fixedAmount.adjustmentAmount(ProductQuery::defineMoney))
                .onSellingPlanFixedPriceAdjustment(fixedPrice -> fixedPrice.price(ProductQuery::defineMoney))
                .onSellingPlanPercentagePriceAdjustment(percentage -> percentage.adjustmentPercentage()));
    }

    static void defineMetafield(Storefront.MetafieldQuery metafield) {
        // Namespace, key, value and type are exactly what MetaFieldMapper.toMetaFieldModels
        // copies.
        metafield.namespace().key().value().type();
    }

    static void defineMoney(Storefront.MoneyV2Query money) {
        // Every money field is an amount plus its currency code.
        money.amount().currencyCode();
    }
}
