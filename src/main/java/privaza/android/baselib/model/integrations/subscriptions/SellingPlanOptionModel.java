/*
 * Built once and immutable: it pairs a serializable summary of a plan with the plan object itself,
 * so a variant can carry it through serialization while only the summary survives.
 */
package privaza.android.baselib.model.integrations.subscriptions;

import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import java.io.Serializable;

/**
 * One selling plan a variant can be bought under: the plan id, the name and value of its first
 * option, the price under the plan and the plan itself.
 */
public class SellingPlanOptionModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String name;
    private final String value;
    private final PriceAdjustmentModel priceAdjustmentModel;
    // The shop's plan object; kept out of the serialized and JSON forms.
    private final transient Storefront.SellingPlan sellingPlan;

    public SellingPlanOptionModel(ID id, String name, String value, PriceAdjustmentModel priceAdjustmentModel,
                                  Storefront.SellingPlan sellingPlan) {
        // Stores the id as its string form so it serializes; a null id throws NullPointerException
        // here.
        this.id = id.toString();
        this.name = name;
        this.value = value;
        this.priceAdjustmentModel = priceAdjustmentModel;
        // Final but transient, so it reads null after deserialization.
        this.sellingPlan = sellingPlan;
    }
}
