/*
 * Everything ShippingRatesRequest and FetchCheckoutTask reload. It builds on CheckoutQueryLite's
 * totals and line shape and adds rates, order, address and gift cards.
 */
package ecommerce.plobalapps.shopify.buy3.query;

import com.shopify.buy3.Storefront;

/**
 * The whole checkout as ShopifyMapper.toCheckout reads it: lines with their discounts, shipping
 * rates and line, taxes, totals, gift cards, shipping discounts, the order, the address, custom
 * attributes and note.
 */
public class CheckoutQueryFull implements Storefront.CheckoutQueryDefinition {
    @Override
    public void define(Storefront.CheckoutQuery query) {
        // Totals, state and custom attributes come from the same selection CheckoutQueryLite uses,
        // so both shapes map the same way.
        CheckoutQueryLite.defineTotals(query);
        query
                .lineItems(args -> args.first(250), lines -> lines.edges(edge -> edge.node(CheckoutQueryLite::defineLine)))
                .availableShippingRates(rates -> rates
                        .ready()
                        .shippingRates(CheckoutQueryFull::shippingRate))
                .shippingLine(CheckoutQueryFull::shippingRate)
                .order(order -> order
                        .orderNumber()
                        .processedAt()
                        .name()
                        .fulfillmentStatus()
                        .financialStatus())
                .shippingAddress(address -> address
                        .address1()
                        .address2()
                        .phone()
                        .company()
                        .firstName()
                        .lastName()
                        .zip()
                        .country()
                        .city()
                        .province())
                .appliedGiftCards(giftCard -> giftCard
                        .lastCharacters()
                        .balance(CheckoutQueryLite::money)
                        .amountUsed(CheckoutQueryLite::money))
                .shippingDiscountAllocations(allocation -> allocation.allocatedAmount(CheckoutQueryLite::money));
    }

    /**
     * Offered rates and the chosen shipping line use the same fields, so they map to the same rate
     * shape.
     */
    private static void shippingRate(Storefront.ShippingRateQuery rate) {
        rate.handle().title().price(CheckoutQueryLite::money);
    }
}
