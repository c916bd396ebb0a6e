/*
 * Builds the order-summary bundle from a checkout in one pass. It first sums the discount
 * allocations of every line. It then adds rows in a fixed order through row, each an
 * OrderDetailsItemModel with an id tag, a name, a float amount and whether it adds to or takes
 * from the total. The summed discount is used twice: to restore the pre-discount subtotal and as
 * the coupon row's amount. Nothing is kept between calls, and each call makes its own Gson.
 */
package ecommerce.privaza.shopify.checkout;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;

import ecommerce.privaza.shopify.R;
import ecommerce.privaza.shopify.buy3.model.CartModel;
import ecommerce.privaza.shopify.buy3.model.Checkout;
import ecommerce.privaza.shopify.buy3.model.DiscountCode;
import ecommerce.privaza.shopify.buy3.model.LineItem;
import privaza.android.baselib.model.OrderDetailsItemModel;

/**
 * The order summary the checkout screens show for a checkout, as the bundle SDKUtility keeps
 * (orderDetailsFromCheckOut): under cart_order_details the rows in order (subtotal, the coupon's
 * discount, shipping, tax when added on top, each applied gift card), under total_price the
 * amount due. The coupon row carries the DiscountCode as JSON, a gift card row the card as JSON.
 */
public final class OrderSummaryRows {
    private OrderSummaryRows() {
    }

    public static Bundle of(Context context, Checkout checkout, DiscountCode code) {
        Bundle bundle = new Bundle();
        // A null checkout yields an empty bundle, so readers find neither the rows nor the total.
        if (checkout == null) {
            return bundle;
        }
        Gson gson = new Gson();
        ArrayList<OrderDetailsItemModel> rows = new ArrayList<>();
        BigDecimal discount = BigDecimal.ZERO;
        // Adds every allocation of every line; lines without allocations add nothing, so discount
        // stays zero when none apply.
        for (LineItem item : checkout.lineItems) {
            if (item.discountAllocations != null) {
                for (Checkout.DiscountAllocation allocation : item.discountAllocations) {
                    discount = discount.add(new BigDecimal(allocation.amount));
                }
            }
        }
        // The subtotal row is subtotalPrice plus the summed discount: a subtotal of 90 with
        // allocations totalling 10 shows 100, and the coupon row below takes the 10 off again.
        rows.add(row(null, context.getString(R.string.sub_total_text), checkout.subtotalPrice.add(discount), true));
        if (discount.signum() > 0) {
            // the code is the local discount's, else the cart's (a coupon applied at checkout is applied to the cart too)
            DiscountCode cart = CartModel.getDiscount();
            // The code is the argument's code, else the cart's stored discount code, else empty;
            // the amount is the summed allocations as plain text (10.00 stays "10.00"), not the
            // stored discount's own amount.
            DiscountCode applied = new DiscountCode(discount.toPlainString(), true, code != null ? code.code : cart != null ? cart.code : "");
            rows.add(row(context.getString(R.string.tag_discount_coupon), gson.toJson(applied), discount, false));
        }
        if (checkout.shippingLine != null) {
            rows.add(row(context.getString(R.string.tag_shipping_rate), checkout.shippingLine.title, checkout.shippingLine.price, true));
        }
        // Tax gets a row only when it is positive and not already included in prices.
        if (checkout.totalTax != null && checkout.totalTax.signum() > 0 && !checkout.taxesIncluded) {
            rows.add(row(null, context.getString(R.string.tax_title), checkout.totalTax, true));
        }
        for (Checkout.GiftCard2 giftCard : checkout.giftCards) {
            rows.add(row(context.getString(R.string.tag_gift_card), gson.toJson(giftCard), giftCard.amountUsed, false));
        }
        bundle.putParcelableArrayList(context.getString(R.string.cart_order_details), rows);
        // The total is the checkout's paymentDue as given, not a sum of the rows.
        bundle.putString(context.getString(R.string.total_price), checkout.paymentDue);
        return bundle;
    }

    private static OrderDetailsItemModel row(String id, String name, BigDecimal amount, boolean isAdd) {
        OrderDetailsItemModel row = new OrderDetailsItemModel();
        row.setId(id);
        row.setName(name);
        // The amount is stored as a float, so 0.1 becomes the nearest float value rather than
        // exactly 0.1.
        row.setAmount(amount.floatValue());
        row.setIsAdd(isAdd);
        return row;
    }
}
