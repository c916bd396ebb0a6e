/*
 * Completes the stored checkout with a Google Pay tokenized payment and reports success or failure
 * as a Message to replyMessenger. pay() builds the payment input from the checkout's shipping
 * address, total price and the app's currency, then runs CheckoutCompleteMutation. A response goes
 * through handleResponse, which stores the returned checkout and replies after a delay; an error
 * or an exception goes through sendFailure. The checkout must already be stored through SDKUtility
 * before pay() is called.
 */
package ecommerce.plobalapps.shopify.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.shopify.buy3.Storefront.CheckoutQueryDefinition;
import com.shopify.buy3.Storefront.CurrencyCode;
import com.shopify.buy3.Storefront.MailingAddressInput;
import com.shopify.buy3.Storefront.MoneyInput;
import com.shopify.buy3.Storefront.PaymentTokenType;
import com.shopify.buy3.Storefront.TokenizedPaymentInputV3;
import com.shopify.graphql.support.ID;

import ecommerce.plobalapps.shopify.AppResourceIds.StringIds;
import ecommerce.plobalapps.shopify.buy3.api.ShopifyApi.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.mapper.StorefrontClients;
import ecommerce.privaza.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.mutation.CheckoutCompleteMutation;
import ecommerce.plobalapps.shopify.buy3.query.CheckoutQueryFull;
import ecommerce.plobalapps.shopify.buy3.query.CheckoutQueryLite;
import ecommerce.privaza.shopify.common.SDKUtility;

import java.util.Calendar;

import privaza.android.baselib.cart.AppConfig;
import privaza.android.baselib.cart.ErrorReportTask;
import privaza.android.baselib.network.NetworkStatusChecker;

public class PaymentRequest {


    private Messenger replyMessenger = null;
    private int replyWhat;
    private Context context = null;
    private SDKUtility sdkUtility = null;


    private String tag;

    /**
     * Only the TAG value is read from bundle; the failure reply uses the payment tag resource, not
     * this field.
     */
    public PaymentRequest(int replyWhat, Messenger replyMessenger, Context context, Bundle bundle) {
        this.replyWhat = replyWhat;
        this.replyMessenger = replyMessenger;
        this.context = context;
        sdkUtility = SDKUtility.getInstance(context);
        tag = bundle.getString("TAG");
    }


    public void pay() {
        try {
            Checkout checkout = sdkUtility.getCheckoutNew();
            // This assumes a stored checkout that already has a shipping address. If either is
            // missing, the pay() call ends in the outer catch, which sends a failure reply.
            Checkout.CheckoutAddress info = checkout.shippingAddress;

            MailingAddressInput address = new MailingAddressInput()
                    .setAddress1(info.address1)
                    .setAddress2(info.address2)
                    .setCity(info.city)
                    .setCompany(info.company)
                    .setCountry(info.country)
                    .setFirstName(info.firstName)
                    .setLastName(info.lastName)
                    .setPhone(info.phone)
                    .setProvince(info.province)
                    .setZip(info.zip);

            // The current time's string form is passed both into the payment input and as the
            // mutation's second argument, so each call uses a new value.
            String currentDateTime = Calendar.getInstance().getTime().toString();
            // The app's currency name is compared exactly, case included, with each enum name;
            // with no match INR is kept. Example: "USD" selects CurrencyCode.USD, while "usd" or
            // an empty value stays INR.
            String currencyCode = AppConfig.appInfo.getCurrency();
            CurrencyCode payCurrency = CurrencyCode.INR;
            CurrencyCode[] currencyArray = CurrencyCode.values();
            for (int i = 0; i < currencyArray.length; i++) {
                if (currencyArray[i].toString().equals(currencyCode)) {
                    payCurrency = currencyArray[i];
                    break;
                }
            }
            // The amount is the checkout total in whatever form its toString() gives.
            MoneyInput moneyInput = new MoneyInput(checkout.totalPrice.toString(), payCurrency);
            String paymentNonce = "google_pay";

            TokenizedPaymentInputV3 input = new TokenizedPaymentInputV3(moneyInput, currentDateTime, address, paymentNonce, PaymentTokenType.GOOGLE_PAY);
            input.setIdentifier(AppConfig.appInfo.getAndroid_pay_key());

            // The full query is used only when the stored checkout has extendedDetails; otherwise
            // the lite query is requested.
            CheckoutQueryDefinition query = new CheckoutQueryFull();
            if (checkout.extendedDetails == null)
                query = new CheckoutQueryLite();

            new CheckoutCompleteMutation(StorefrontClients.getClient(), SDKUtility.graphClient()).execute(new ID(checkout.id), currentDateTime, input, query, new ResponseCallback() {
                @Override
                public void onResponse(Object o) {
                    Checkout checkout = (Checkout) o;
                    handleResponse(checkout);


                }

                @Override
                public void onError(Throwable e) {
                    if (e != null) {
                        // A Throwable without a message passes null here, which sendFailure
                        // handles as an empty error.
                        sendFailure(e.getMessage());
                    } else {
                        sendFailure("");
                    }
                }
            });


        } catch (Exception e) {
            ErrorReportTask errorReportTask = new ErrorReportTask(context, e, AppConfig.appInfo.getApp_id(), "", this.getClass().getSimpleName());
            sendFailure(null);
        }
    }

    private void handleResponse(final Checkout checkout) {

        try {
            // new Handler() binds to the calling thread's Looper, so the response callback must
            // run on a thread that has one; otherwise the constructor throws and the catch sends a
            // failure.
            Handler handler = new Handler();

            // The success reply waits 4000 ms. The returned checkout is stored only if it is
            // non-null, yet REQUEST_STATUS true is sent either way, and exceptions inside the
            // runnable are dropped.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (checkout != null) {
                            sdkUtility.setCheckoutNew(checkout);

                        }
                        Message message = Message.obtain(null, replyWhat);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("REQUEST_STATUS", true);
                        message.setData(bundle);
                        replyMessenger.send(message);
                    } catch (Exception e) {

                    }
                }
            }, 4000);

        } catch (Exception e) {
            try {
                // sendFailure(null) replies with the generic error message, or with the
                // no-internet message when the device is offline.
                sendFailure(null);
                ErrorReportTask errorReportTask = new ErrorReportTask(context, e, AppConfig.appInfo.getApp_id(), "", this.getClass().getSimpleName());
            } catch (Exception e1) {
                sendFailure(null);
                ErrorReportTask errorReportTask = new ErrorReportTask(context, e1, AppConfig.appInfo.getApp_id(), "", this.getClass().getSimpleName());
            }

        }

    }

    /**
     * Builds the failure reply with REQUEST_STATUS false, the payment tag resource and the message
     * under the payment-error key.
     */
    private void sendFailure(String error) {
        try {
            Message message = Message.obtain(null, replyWhat);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", false);
            bundle.putString("TAG", context.getString(StringIds.tag_payment));

            NetworkStatusChecker networkStatusChecker = NetworkStatusChecker.getInstance(context);
            // When the device is offline, the no-internet message replaces whatever error was
            // given. A null error is treated as an empty one.
            if (context.getString(StringIds.error_request_failed).equalsIgnoreCase(error) || !networkStatusChecker.isConnected()) {
                error = context.getString(StringIds.msg_no_internet);
            }
            if (TextUtils.isEmpty(error)) {
                error = context.getResources().getString(StringIds.msg_generic_error);
            }
            bundle.putString(context.getString(StringIds.key_payment_error), error);

            message.setData(bundle);
            replyMessenger.send(message);
        } catch (Exception e) {
            // If building or sending the reply fails, no reply reaches the receiver.
            ErrorReportTask errorReportTask = new ErrorReportTask(context, e, AppConfig.appInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }

}
