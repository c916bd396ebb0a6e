/*
 * Selects the Storefront cart fields the app shows and maps. define picks the cart-level fields
 * first, then each line through a nested variant selection. It reuses ProductQuery's money and
 * price-adjustment selections, so every amount carries its currency. One shared discount
 * allocation selection serves both the cart and each line.
 */
package ecommerce.privaza.shopify.buy3.localization;

import android.content.Context;

import com.shopify.buy3.Storefront;

/**
 * The cart as ShopifyMapper.toCart reads it: each line's variant and product, quantity, attributes,
 * selling plan and discounts; the cart's cost, discount codes and allocations, buyer identity,
 * attributes and checkout URL.
 */
public class CartQueryDefinitionBuilder implements Storefront.CartQueryDefinition {

    public CartQueryDefinitionBuilder(Context context) {
    }

    @Override
    public void define(Storefront.CartQuery query) {
        // Only the first ProductQuery.MAX_PAGE (250) lines are selected, so a larger cart comes
        // back cut short. The customer selection is empty, and merchandise is read only as a
        // product variant, so other merchandise kinds return no fields.
        query
                .checkoutUrl()
                .attributes(attribute -> attribute.key().value())
                .buyerIdentity(identity -> identity
                        .email()
                        .countryCode()
                        .customer(customer -> { }))
                .cost(cost -> cost
                        .subtotalAmount(ProductQuery::defineMoney)
                        .totalAmount(ProductQuery::defineMoney)
                        .totalTaxAmount(ProductQuery::defineMoney)
                        .totalDutyAmount(ProductQuery::defineMoney))
                .discountCodes(code -> code.code().applicable())
                .discountAllocations(CartQueryDefinitionBuilder::defineDiscountAllocation)
                .lines(args -> args.first(ProductQuery.MAX_PAGE), lines -> lines.edges(edge -> edge.node(line -> line
                        .quantity()
                        .attributes(attribute -> attribute.key().value())
                        .discountAllocations(CartQueryDefinitionBuilder::defineDiscountAllocation)
                        .sellingPlanAllocation(allocation -> allocation
                                .sellingPlan(plan -> plan.name().priceAdjustments(ProductQuery::defineAdjustment))
                                .priceAdjustments(adjustment -> adjustment
                                        .price(ProductQuery::defineMoney)
                                        .compareAtPrice(ProductQuery::defineMoney)
                                        .perDeliveryPrice(ProductQuery::defineMoney)))
                        .merchandise(merchandise -> merchandise.onProductVariant(variant -> variant
                                .title()
                                .price(ProductQuery::defineMoney)
                                .availableForSale()
                                .currentlyNotInStock()
                                .quantityAvailable()
                                .product(product -> product
                                        .title()
                                        .productType()
                                        .featuredImage(image -> image.id().url(none -> { }))))))));
    }

    /**
     * Automatic and custom allocations get a title; any other kind, such as a code allocation,
     * returns only the discounted amount, which is why a CartLineDiscount title can be null.
     */
    private static void defineDiscountAllocation(Storefront.CartDiscountAllocationQuery allocation) {
        allocation
                .discountedAmount(ProductQuery::defineMoney)
                .onCartAutomaticDiscountAllocation(automatic -> automatic.title())
                .onCartCustomDiscountAllocation(custom -> custom.title());
    }
}
