/*
 * Shared helpers for the checkout mutations. They turn cart lines, attribute maps and note
 * integrations into Storefront inputs, and choose which error fields to select. They also turn a
 * mutation's checkout and errors into either a mapped Checkout or an exception.
 */
package ecommerce.plobalapps.shopify.account.checkout;

import android.text.TextUtils;

import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import ecommerce.privaza.shopify.buy3.mapper.ShopifyMapper;
import ecommerce.privaza.shopify.buy3.model.Checkout;
import ecommerce.privaza.shopify.buy3.model.LineItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import privaza.android.baselib.model.IntegrationsModel;

/** What the checkout requests send and how they read the shop's answer. */
final class CheckoutInputs {
    private CheckoutInputs() {
    }

    static List<Storefront.CheckoutLineItemInput> lines(List<LineItem> items) {
        List<Storefront.CheckoutLineItemInput> lines = new ArrayList<>();
        for (LineItem item : items) {
            String variantId = item.variantId.startsWith("gid://") ? item.variantId : "gid://shopify/ProductVariant/" + item.variantId.trim();
            Storefront.CheckoutLineItemInput line = new Storefront.CheckoutLineItemInput(item.quantity, new ID(variantId));
            // Line attributes are set only when present, so lines without them carry no empty
            // list.
            if (item.customAttributes != null && !item.customAttributes.isEmpty()) line.setCustomAttributes(attributes(item.customAttributes));
            lines.add(line);
        }
        return lines;
    }

    static List<Storefront.AttributeInput> attributes(Map<String, String> values) {
        List<Storefront.AttributeInput> attributes = new ArrayList<>();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            // Entries with a null key or a null value are dropped rather than sent.
            if (entry.getKey() != null && entry.getValue() != null) attributes.add(new Storefront.AttributeInput(entry.getKey(), entry.getValue()));
        }
        return attributes;
    }

    /** The order note: the last non-empty "note" integration; null when there is none. */
    static String note(List<IntegrationsModel> integrations) {
        String note = null;
        if (integrations != null) {
            for (IntegrationsModel integration : integrations) {
                // Each match overwrites the previous one, so with notes "a", "" and "b" the result
                // is "b".
                if (TextUtils.equals(integration.getType(), "note") && !TextUtils.isEmpty(integration.getValue())) note = integration.getValue();
            }
        }
        return note;
    }

    static void selectErrors(Storefront.CheckoutUserErrorQuery error) {
        // Selecting code, field and message lets toCheckout read the message of the first error.
        error.code().field().message();
    }

    /** The mapped checkout; a refusal becomes an error carrying the shop's first message. */
    static Checkout toCheckout(Storefront.Checkout checkout, List<Storefront.CheckoutUserError> errors) {
        if (errors != null && !errors.isEmpty()) throw new RuntimeException(errors.get(0).getMessage());
        // A missing checkout with no errors still fails, with an empty message.
        if (checkout == null) throw new RuntimeException("");
        return ShopifyMapper.toCheckout(checkout);
    }
}
