/*
 * Builds a checkoutCreate mutation from the cart's lines, the shipping address, the email, the
 * order note and the custom attributes, and maps the shop's answer to a Checkout. When the cart
 * holds a usable coupon, it chains a second mutation that applies the coupon to the new checkout
 * by its id. Both steps select the same query fields and pass through CheckoutInputs.toCheckout. A
 * user error in either step therefore fails the Single with the shop's first message.
 */
package ecommerce.plobalapps.shopify.account.checkout;

import android.content.Context;
import android.text.TextUtils;

import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import ecommerce.plobalapps.shopify.buy3.GraphClientAdapter;
import ecommerce.privaza.shopify.buy3.model.CartModel;
import ecommerce.privaza.shopify.buy3.model.Checkout;
import ecommerce.privaza.shopify.buy3.model.DiscountCode;
import ecommerce.privaza.shopify.buy3.model.LineItem;
import ecommerce.privaza.shopify.common.SDKUtility;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import privaza.android.baselib.model.IntegrationsModel;

/**
 * Creates a checkout (checkoutCreate) from the cart's lines with the shipping address, the buyer's
 * email (the fourth argument when it is an email, else the guest's), the order note of the
 * integrations and the given fields as custom attributes, and applies the cart's coupon to it.
 * Emits the mapped checkout, or fails with the shop's message.
 */
public class CheckoutCreate {
    private final com.shopify.buy3.GraphClient client;

    public CheckoutCreate(com.shopify.buy3.GraphClient client) {
        this.client = client;
    }

    public Single<Checkout> execute(Storefront.CheckoutQueryDefinition query, List<LineItem> lineItems, Storefront.MailingAddressInput address,
                                    String email, ArrayList<IntegrationsModel> integrations, HashMap<String, String> params, Context context) {
        Storefront.CheckoutCreateInput input = new Storefront.CheckoutCreateInput()
                .setLineItems(CheckoutInputs.lines(lineItems))
                .setShippingAddress(address);
        // without one, the email a guest gave for the checkout (the multi-step checkout passes none)
        if (email == null || !email.contains("@")) email = SDKUtility.getInstance(context).getGuestEmail();
        // An email is sent only when it contains an @, and then trimmed; e.g. null falls back to
        // the guest email, and if that is missing too, the checkout is created without one.
        if (email != null && email.contains("@")) input.setEmail(email.trim());
        String note = CheckoutInputs.note(integrations);
        // Only a non-empty note from the integrations is set; otherwise the field stays out of the
        // input.
        if (note != null) input.setNote(note);
        if (params != null && !params.isEmpty()) input.setCustomAttributes(CheckoutInputs.attributes(params));
        Single<Checkout> created = GraphClientAdapter.fromMutationCall(client.mutateGraph(Storefront.mutation(root -> root
                        .checkoutCreate(input, payload -> payload.checkout(query).checkoutUserErrors(CheckoutInputs::selectErrors)))))
                .map(mutation -> CheckoutInputs.toCheckout(mutation.getCheckoutCreate().getCheckout(), mutation.getCheckoutCreate().getCheckoutUserErrors()));
        // The cart's coupon goes with it
        DiscountCode cartCode = CartModel.getDiscount();
        // The coupon step is skipped when there is no coupon, when it is marked not applicable, or
        // when its code is empty; the created checkout is then emitted as is.
        if (cartCode == null || !cartCode.applicable || TextUtils.isEmpty(cartCode.code)) return created;
        // flatMap waits for the created checkout's id; if applying the code fails, the Single
        // fails even though the checkout already exists on the shop.
        return created.flatMap(checkout -> GraphClientAdapter.fromMutationCall(client.mutateGraph(Storefront.mutation(root -> root
                        .checkoutDiscountCodeApplyV2(cartCode.code, new ID(checkout.id), payload -> payload.checkout(query).checkoutUserErrors(CheckoutInputs::selectErrors)))))
                .map(mutation -> CheckoutInputs.toCheckout(mutation.getCheckoutDiscountCodeApplyV2().getCheckout(), mutation.getCheckoutDiscountCodeApplyV2().getCheckoutUserErrors())));
    }
}
