/*
 * The smallest checkout shape for the mapper: state, totals and lines. Its package-level helpers
 * defineTotals, defineLine and money are reused by CheckoutQueryFull, so changing them changes
 * both shapes.
 */
package ecommerce.plobalapps.shopify.buy3.query;

import com.shopify.buy3.Storefront;

/**
 * The least of the checkout that ShopifyMapper.toCheckout can map: its state, totals and lines
 * with their discounts, without rates, gift cards, order or address.
 */
public class CheckoutQueryLite implements Storefront.CheckoutQueryDefinition {
    @Override
    public void define(Storefront.CheckoutQuery query) {
        defineTotals(query);
        // Lines are capped at the first 250.
        query.lineItems(args -> args.first(250), lines -> lines.edges(edge -> edge.node(CheckoutQueryLite::defineLine)));
    }

    /**
     * Shared with CheckoutQueryFull; fields added here show up in both queries.
     */
    static void defineTotals(Storefront.CheckoutQuery query) {
        query
                .ready()
                .webUrl()
                .currencyCode()
                .requiresShipping()
                .taxesIncluded()
                .note()
                .totalTax(CheckoutQueryLite::money)
                .subtotalPrice(CheckoutQueryLite::money)
                .totalPrice(CheckoutQueryLite::money)
                .paymentDue(CheckoutQueryLite::money)
                .customAttributes(attribute -> attribute.key().value());
    }

    /**
     * Also used by CheckoutQueryFull for every line.
     */
    static void defineLine(Storefront.CheckoutLineItemQuery line) {
        line
                .title()
                .quantity()
                .customAttributes(attribute -> attribute.key().value())
                .variant(variant -> variant
                        .title()
                        .price(CheckoutQueryLite::money)
                        .image(image -> image.id().url(args -> { }))
                        .product(product -> { }))
                .discountAllocations(allocation -> allocation
                        .allocatedAmount(CheckoutQueryLite::money)
                        .discountApplication(application -> application
                                .onAutomaticDiscountApplication(automatic -> automatic.title())
                                .onScriptDiscountApplication(script -> script.title())));
    }

    /**
     * Every price in both checkout queries is read as an amount with its currency code.
     */
    static void money(Storefront.MoneyV2Query money) {
        money.amount().currencyCode();
    }
}
