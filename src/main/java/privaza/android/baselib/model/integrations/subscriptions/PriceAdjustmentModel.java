/*
 * An immutable value: the constructor stores the six strings exactly as passed, with no parsing,
 * so prices and the discount value stay text and any may be null. There are no getters, so the
 * values leave it only through serialization or code that reads fields directly.
 */
package privaza.android.baselib.model.integrations.subscriptions;

import java.io.Serializable;

/**
 * The price of a variant under a selling plan: the plan price, the price it is compared with, the
 * price per delivery and its currency, and the plan's discount (type and value).
 */
public class PriceAdjustmentModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String price;
    private final String compareAtPrice;
    private final String perDeliveryPrice;
    private final String unit;
    private final String discountType;
    private final String discountValue;

    public PriceAdjustmentModel(String price, String compareAtPrice, String perDeliveryPrice, String unit,
                                String discountType, String discountValue) {
        this.price = price;
        this.compareAtPrice = compareAtPrice;
        this.perDeliveryPrice = perDeliveryPrice;
        this.unit = unit;
        this.discountType = discountType;
        this.discountValue = discountValue;
    }
}
