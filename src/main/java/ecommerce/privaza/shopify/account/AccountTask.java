/*
 * Runs a card payment in three network steps chained through callbacks. First it queries the shop
 * for its card vault URL, then it makes a blocking POST of the card to that URL on an io thread,
 * and last it runs the completion mutation back on the main thread. The checkout is read once from
 * SDKUtility at the start and replaced by the paid checkout that the mutation returns. Each path
 * ends in RequestTask's succeed or fail.
 */
package ecommerce.privaza.shopify.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import com.google.gson.Gson;
import com.shopify.buy3.CreditCard;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.buy3.api.ShopifyApi.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.mapper.StorefrontClients;
import ecommerce.plobalapps.shopify.buy3.mutation.CreditCardCheckoutMutation;
import ecommerce.plobalapps.shopify.buy3.query.CheckoutQueryFull;
import ecommerce.privaza.shopify.R;
import ecommerce.privaza.shopify.buy3.model.Checkout;
import ecommerce.privaza.shopify.buy3.model.Payment;
import ecommerce.privaza.shopify.common.SDKUtility;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.UUID;

import kotlin.Unit;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.model.ConfigModel;

/**
 * Pays the current checkout with a card, the way the shop takes cards: the card (bundle key
 * tag_model_json, the JSON of a CreditCard) goes to the shop's card vault, whose session id then
 * completes the checkout (checkoutCompleteWithCreditCardV2) for the amount due, with the given
 * billing address. The paid checkout becomes the current one. Answers onTaskCompleted with the
 * Payment when the checkout became an order; onTaskFailed with the Payment when the payment is not
 * finished yet (it needs the buyer's action or more time), or with the message of a declined card
 * or a refusal.
 */
public class AccountTask extends RequestTask {
    /**
     * Content type of the vault POST: JSON in UTF-8.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * The card's JSON as the screen put it in the bundle. It is parsed only in execute, so a
     * malformed string surfaces there as a Gson exception rather than in the constructor.
     */
    private final String cardJson;
    /**
     * Copied field by field into the payment's billing address. When it is null, an empty
     * MailingAddressInput is sent.
     */
    private final Checkout.CheckoutAddress billingAddress;

    public AccountTask(int what, Messenger messenger, Context context, Bundle data, Checkout.CheckoutAddress billingAddress, TaskCallback callback) {
        // TAG names the request in Messenger replies. The card's bundle key is the text of the
        // tag_model_json resource, resolved against this context.
        super(what, messenger, context, data.getString("TAG"), callback);
        this.cardJson = data.getString(context.getString(R.string.tag_model_json));
        this.billingAddress = billingAddress;
    }

    public void execute() {
        final Checkout checkout = currentCheckout();
        // A missing string or a JSON null gives a null card. That case, or a card without a
        // number, stops here with an empty failure before any request.
        final CreditCard card = cardJson == null ? null : new Gson().fromJson(cardJson, CreditCard.class);
        if (checkout == null || card == null || card.getNumber() == null) {
            fail("");
            return;
        }
        // The first step asks the shop for its card vault URL. dataOf has already reported a
        // failed query, so null data simply ends the chain.
        SDKUtility.getNoCacheGraphClient()
                .queryGraph(Storefront.query(root -> root.shop(shop -> shop.paymentSettings(settings -> settings.cardVaultUrl()))))
                .enqueue(result -> {
                    Storefront.QueryRoot data = dataOf(result);
                    if (data != null) {
                        String vaultUrl = data.getShop().getPaymentSettings().getCardVaultUrl();
                        // vault blocks on OkHttp's synchronous execute, so it runs on an io
                        // thread, and complete runs back on the main thread. Any exception fails
                        // with its message, and a null message becomes the text null through
                        // String.valueOf.
                        Single.fromCallable(() -> vault(vaultUrl, card))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(vaultId -> complete(checkout, vaultId), error -> fail(String.valueOf(error.getMessage())));
                    }
                    return Unit.INSTANCE;
                });
    }

    /** Stores the card in the vault; its answer's id stands for the card in the payment. */
    private static String vault(String vaultUrl, CreditCard card) throws Exception {
        // The vault takes the card wrapped as credit_card with these snake_case keys.
        // JSONObject.put with a null value leaves that key out.
        JSONObject creditCard = new JSONObject()
                .put("number", card.getNumber())
                .put("first_name", card.getFirstName())
                .put("last_name", card.getLastName())
                .put("month", card.getExpireMonth())
                .put("year", card.getExpireYear())
                .put("verification_value", card.getVerificationCode());
        Request request = new Request.Builder()
                .url(vaultUrl)
                .post(RequestBody.create(new JSONObject().put("credit_card", creditCard).toString(), JSON))
                .build();
        // try-with-resources closes the response, and with it its body, on every path.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // A missing body counts as empty text. An unsuccessful status throws with the body, so
            // the vault's reason reaches fail. A successful answer without an id makes getString
            // throw JSONException.
            String body = response.body() != null ? response.body().string() : "";
            if (!response.isSuccessful()) throw new Exception(body);
            return new JSONObject(body).getString("id");
        }
    }

    private void complete(Checkout checkout, String vaultId) {
        Storefront.MailingAddressInput address = new Storefront.MailingAddressInput();
        if (billingAddress != null) {
            address.setAddress1(billingAddress.address1)
                    .setAddress2(billingAddress.address2)
                    .setCity(billingAddress.city)
                    .setCompany(billingAddress.company)
                    .setCountry(billingAddress.country)
                    .setFirstName(billingAddress.firstName)
                    .setLastName(billingAddress.lastName)
                    .setPhone(billingAddress.phone)
                    .setProvince(billingAddress.province)
                    .setZip(billingAddress.zip);
        }
        // Pays exactly the checkout's paymentDue in its own currency. Enum valueOf throws if
        // currencyCode names no CurrencyCode constant.
        Storefront.MoneyInput amount = new Storefront.MoneyInput(checkout.paymentDue, Storefront.CurrencyCode.valueOf(checkout.currencyCode));
        // One random key per attempt, sent both as the mutation's idempotency key and inside the
        // payment input, so the shop can recognise a repeat of this same attempt.
        String idempotencyKey = UUID.randomUUID().toString();
        new CreditCardCheckoutMutation(StorefrontClients.getInstance(), SDKUtility.getNoCacheGraphClient()).completeWithCreditCard(
                gid("Checkout", checkout.id), idempotencyKey, new Storefront.CreditCardPaymentInputV2(amount, idempotencyKey, address, vaultId),
                new CheckoutQueryFull(), new ResponseCallback<ConfigModel>() {
                    @Override
                    public void onResponse(ConfigModel model) {
                        // This callback reads the checkout from object1 and the payment from
                        // object2. The paid checkout is stored before the outcome is judged, so
                        // even an unfinished payment leaves SDKUtility on the returned checkout.
                        Checkout paid = (Checkout) model.object1;
                        Payment payment = (Payment) model.object2;
                        SDKUtility.getInstance(context).setCheckoutNew(paid);
                        // An order on the checkout means it was paid. Otherwise a payment error
                        // message means a decline, and with no message the payment is still
                        // pending, so the Payment itself is sent so the caller can follow it, for
                        // example with CreditCardPaymentTask.
                        if (paid.order != null) {
                            succeed(payment);
                        } else if (payment.errorMessage != null) {
                            fail(payment.errorMessage);
                        } else {
                            fail(payment);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // A null error or null message fails with empty text.
                        fail(error == null || error.getMessage() == null ? "" : error.getMessage());
                    }
                });
    }
}
