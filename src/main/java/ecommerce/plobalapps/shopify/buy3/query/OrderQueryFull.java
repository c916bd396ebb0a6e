/*
 * Selects an order for ShopifyMapper.toOrder. Its line selection is used both for the order's
 * lines and for each fulfilled item, so shipped items carry the same line data.
 */
package ecommerce.plobalapps.shopify.buy3.query;

import com.shopify.buy3.Storefront;

/**
 * An order as ShopifyMapper.toOrder reads it: its numbers, dates, statuses and total, its lines
 * (with their variant, product and image) and its shipments with tracking.
 */
public class OrderQueryFull implements Storefront.OrderQueryDefinition {
    @Override
    public void define(Storefront.OrderQuery order) {
        order.orderNumber()
                .email()
                .name()
                .processedAt()
                .canceledAt()
                .customerUrl()
                .statusUrl()
                .financialStatus()
                .fulfillmentStatus()
                .totalPrice(OrderQueryFull::money)
                .lineItems(args -> args.first(250), lines -> lines.edges(edge -> edge.node(OrderQueryFull::line)))
                .successfulFulfillments(fulfillment -> fulfillment
                        .trackingCompany()
                        .trackingInfo(info -> info.number().url())
                        .fulfillmentLineItems(args -> args.first(250), items -> items.edges(edge -> edge.node(item -> item
                                .quantity()
                                .lineItem(OrderQueryFull::line)))));
    }

    /**
     * Shared by order lines and fulfillment items; originalTotalPrice and discountedTotalPrice are
     * selected so a line's discount shows as their difference.
     */
    private static void line(Storefront.OrderLineItemQuery line) {
        line.title()
                .quantity()
                .customAttributes(attribute -> attribute.key().value())
                .originalTotalPrice(OrderQueryFull::money)
                .discountedTotalPrice(OrderQueryFull::money)
                .variant(variant -> variant
                        .title()
                        .price(OrderQueryFull::money)
                        .image(image -> image.id().url(args -> { }))
                        .product(product -> { }));
    }

    /**
     * A private copy of the same amount-and-currency shape CheckoutQueryLite uses.
     */
    private static void money(Storefront.MoneyV2Query money) {
        money.amount().currencyCode();
    }
}
