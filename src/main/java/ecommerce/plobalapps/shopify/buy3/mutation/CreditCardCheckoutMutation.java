/*
 * Completes a checkout with a credit card through the checkoutCompleteWithCreditCardV2 mutation
 * and reports the outcome through a ResponseCallback. completeWithCreditCard builds the mutation
 * from the caller's card input and checkout definition. It enqueues the mutation on the
 * StorefrontClients callback handler and returns a Cancelable for the call. The handler accepts
 * the result only when the returned payment carries the same idempotency key that was passed in.
 * In that case it delivers both the mapped checkout and the mapped payment in a ConfigModel.
 */
package ecommerce.plobalapps.shopify.buy3.mutation;

import kotlin.Unit;

import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.buy3.api.ShopifyApi.Cancelable;
import ecommerce.plobalapps.shopify.buy3.api.ShopifyApi.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.fragment.PaymentFragment;
import ecommerce.privaza.shopify.buy3.mapper.ShopifyMapper;
import ecommerce.plobalapps.shopify.buy3.mapper.StorefrontClients;

import java.util.List;

import privaza.android.baselib.model.ConfigModel;

public final class CreditCardCheckoutMutation {
    private final StorefrontClients store;
    private final com.shopify.buy3.GraphClient client;
    private String idempotencyKey;

    public CreditCardCheckoutMutation(StorefrontClients clients, com.shopify.buy3.GraphClient client) {
        this.store = clients;
        this.client = client;
    }

    /**
     * The idempotency key parameter is captured by the response lambda, so each call compares
     * against its own key even when the instance is reused for several payments.
     */
    public Cancelable completeWithCreditCard(com.shopify.graphql.support.ID checkoutId, String idempotencyKey, final Storefront.CreditCardPaymentInputV2 creditCard, final Storefront.CheckoutQueryDefinition definition, final ResponseCallback<ConfigModel> callback) {
        this.idempotencyKey = idempotencyKey;
        final com.shopify.buy3.MutationGraphCall call = client.mutateGraph(Storefront.mutation(root -> buildCreditCardMutation(checkoutId, creditCard, definition, root)));

        call.enqueue(store.getCallbackHandler(), response -> handleCreditCardResponse(idempotencyKey, callback, response));

        return call::cancel;
    }

    private static void buildCreditCardMutation(com.shopify.graphql.support.ID checkoutId, Storefront.CreditCardPaymentInputV2 creditCard, Storefront.CheckoutQueryDefinition definition, Storefront.MutationQuery rootQuery) {
        rootQuery
                .checkoutCompleteWithCreditCardV2(checkoutId, creditCard, payload -> selectCreditCardPayloadFields(definition, payload));
    }

    /**
     * Payment fields come from PaymentFragment, which the handler reads for the idempotency key.
     * Checkout fields follow the caller's definition. User errors bring field and message, and the
     * message is what the handler reports.
     */
    private static void selectCreditCardPayloadFields(Storefront.CheckoutQueryDefinition definition, final Storefront.CheckoutCompleteWithCreditCardV2PayloadQuery payload) {
        payload
                .payment(new PaymentFragment())
                .checkout(definition)
                .checkoutUserErrors(error -> selectUserErrorFields(error));
    }

    private static void selectUserErrorFields(final Storefront.CheckoutUserErrorQuery error) {
        error
                .field()
                .message();
    }

    /**
     * Example: with key "k1", a payload whose payment key is also "k1" yields a ConfigModel with
     * the checkout in object1 and the payment in object2. A missing payment or a different key
     * falls to the next branch, which reports the first checkoutUserErrors message, or null when
     * there is none.
     */
    private static Unit handleCreditCardResponse(final String _idempotencyKey, ResponseCallback callback, com.shopify.buy3.GraphCallResult graphResponse) {
        if (graphResponse instanceof com.shopify.buy3.GraphCallResult.Success) {
            com.shopify.buy3.GraphCallResult.Success successResponse = (com.shopify.buy3.GraphCallResult.Success) graphResponse;
            // Top-level GraphQL errors are checked before the payload is read; in that case the
            // first error's message becomes the Throwable passed to onError.
            if (!successResponse.getResponse().getHasErrors()) {
                Storefront.Mutation apiResponse = (Storefront.Mutation) successResponse.getResponse().getData();
                if (apiResponse.getCheckoutCompleteWithCreditCardV2() != null
                        && apiResponse.getCheckoutCompleteWithCreditCardV2().getPayment() != null
                        && apiResponse.getCheckoutCompleteWithCreditCardV2().getPayment().getIdempotencyKey().equals(_idempotencyKey)) {
                    ConfigModel model = new ConfigModel();
                    model.object1 = ShopifyMapper.toCheckout(apiResponse.getCheckoutCompleteWithCreditCardV2().getCheckout());
                    model.object2 = ShopifyMapper.toPayment(apiResponse.getCheckoutCompleteWithCreditCardV2().getPayment());
                    callback.onResponse(model);
                } else if(apiResponse.getCheckoutCompleteWithCreditCardV2() != null) {
                    List<Storefront.CheckoutUserError> list = apiResponse.getCheckoutCompleteWithCreditCardV2().getCheckoutUserErrors();
                    if(list != null && list.size() > 0) {
                        callback.onError(new Throwable(list.get(0).getMessage()));
                    } else {
                        callback.onError(null);
                    }
                } else {
                    callback.onError(null);
                }
            }else {
                List userErrors = successResponse.getResponse().getErrors();
                if(userErrors != null && userErrors.size() > 0) {
                    callback.onError(new Throwable(((com.shopify.graphql.support.Error) userErrors.get(0)).message()));
                } else {
                    callback.onError(null);
                }

            }
        } else {
            // A failed call passes the library's error to onError unchanged.
            callback.onError(((com.shopify.buy3.GraphCallResult.Failure) graphResponse).getError());
        }
        // Unit.INSTANCE is the return value required by the Kotlin function passed to enqueue.
        return Unit.INSTANCE;
    }
}
