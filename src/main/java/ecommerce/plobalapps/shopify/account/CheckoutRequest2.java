/*
 * Creates or updates a storefront checkout for the current cart and reports the outcome to a
 * TaskCallback or, when none is given, as a Message sent through a Messenger. checkout() picks one
 * of four request kinds from cartId, mode and tag, runs it on the io scheduler and handles the
 * result on the Android main thread. A non-null result is stored through SDKUtility and passed to
 * handleCheckout, while a null result or an error goes to handleError. The shared query field
 * starts as the full definition; an error whose message matches the unsupported-full-query text
 * swaps in the lite one and runs checkout() again from the start.
 */
package ecommerce.plobalapps.shopify.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.AppResourceIds.StringIds;
import ecommerce.plobalapps.shopify.account.checkout.CheckoutCreate;
import ecommerce.plobalapps.shopify.account.checkout.CheckoutFromCart;
import ecommerce.plobalapps.shopify.account.checkout.CheckoutWithAddress;
import ecommerce.plobalapps.shopify.account.checkout.CheckoutWithOrderNote;
import ecommerce.privaza.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.query.CheckoutQueryFull;
import ecommerce.plobalapps.shopify.buy3.query.CheckoutQueryLite;
import ecommerce.privaza.shopify.common.SDKUtility;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.cart.AnalyticsTracker;
import privaza.android.baselib.cart.AppConfig;
import privaza.android.baselib.cart.AppLog;
import privaza.android.baselib.cart.ErrorReportTask;
import privaza.android.baselib.cart.SharedPreferenceUtility;
import privaza.android.baselib.cart.ShoppingCartStore;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.network.NetworkStatusChecker;

/**
 * Each instance holds one request's inputs: checkout() reads them, and the two reply methods use
 * callback, replyMessenger, replyWhat and tag.
 */
public class CheckoutRequest2 {

    /**
     * Used only when callback is null; send is then called on this Messenger with replyWhat as the
     * message code, so it must be set in that case.
     */
    private Messenger replyMessenger = null;
    private int replyWhat;
    private Context context = null;
    private String tag;
    private AddressModel address;
    private ArrayList<IntegrationsModel> integrations;
    /**
     * When set, this takes the place of the Messenger reply: success calls onTaskCompleted("") and
     * failure calls onTaskFailed with the message text.
     */
    private TaskCallback callback;
    /**
     * Extra request values for the order-note and create paths. The customer checkout path may
     * create this map when it is null and adds cart sync entries to it, so the caller's map can be
     * changed.
     */
    private HashMap<String, String> params;
    private SDKUtility sdkUtility = null;
    // replaced by the lite query when the server rejects the full one
    private Storefront.CheckoutQueryDefinition query = null;

    private AnalyticsTracker tracker;

    /**
     * A non-empty cartId selects an update of an existing checkout by mode; an empty one selects
     * creating a new checkout.
     */
    private String cartId, mode;
    private ShoppingCartStore cartStore;

    public CheckoutRequest2(int replyWhat, Messenger replyMessenger, Context context, AddressModel address, String tag, ArrayList<IntegrationsModel> integrations, HashMap<String, String> params, String cartId, String mode, TaskCallback callback) {
        this.replyWhat = replyWhat;
        this.replyMessenger = replyMessenger;
        this.context = context;
        this.address = address;
        this.tag = tag;
        this.integrations = integrations;
        this.callback = callback;
        this.params = params;

        // Singletons are fetched once here. query begins as the full definition, so the first
        // attempt of each path that passes it asks for the full field set.
        sdkUtility = SDKUtility.getInstance(context);
        query = new CheckoutQueryFull();
        tracker = AnalyticsTracker.getInstance(this.context);
        this.cartId = cartId;
        this.mode = mode;
        cartStore = ShoppingCartStore.getInstance(this.context);

    }

    public void checkout() {
        // The local discount is cleared before every attempt, including the rerun after a query
        // fallback.
        sdkUtility.setLocalDiscount(null);
        // With a non-empty cartId, mode must be non-null because equals is called on it. "Y" and
        // "N" are matched case-sensitively and the three note modes ignoring case; a mode matching
        // none of them sends no request and no reply.
        if (!TextUtils.isEmpty(cartId)) {
            if (mode.equals("Y")) {
                // This path never passes the query field to its request, so falling back to the
                // lite query does not change what it fetches. The retry is made at most once
                // here, after which the error is passed on.
                new CheckoutFromCart(SDKUtility.getNoCacheGraphClient()).execute(SDKUtility.CartLineItemList, cartId).toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // A null emission is reported as a failure with an empty message, which
                        // handleError turns into the checkout-failed text.
                        Checkout checkout = (Checkout) o;
                        if (checkout != null) {
                            // The checkout is stored before the reply, so a receiver reading it
                            // through SDKUtility, as PaymentRequest.pay() does, sees the new one.
                            sdkUtility.setCheckoutNew(checkout);
                            handleCheckout(checkout);
                        } else {
                            handleError("");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e != null) {
                            // A Throwable with a null message is treated as an empty message.
                            String apiError = e.getMessage() == null ? "" : e.getMessage().trim();
                            // Example: the first attempt holds CheckoutQueryFull; a trimmed
                            // message equal to the unsupported-full-query text sets the lite query
                            // and reruns checkout(); a second such error fails the instanceof test
                            // and reaches handleError.
                            if (!(query instanceof CheckoutQueryLite) && apiError.equals(context.getString(StringIds.error_full_query_unsupported))) {
                                query = new CheckoutQueryLite();
                                checkout();
                            } else {
                                handleError(apiError);
                            }
                        } else {
                            handleError("");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            } else if (mode.equals("N")) {
                // Sends the current query, the address built from the model and the cart id;
                // buildAddress needs address to be non-null.
                new CheckoutWithAddress(SDKUtility.getNoCacheGraphClient()).execute(query, buildAddress(), cartId).toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        Checkout checkout = (Checkout) o;
                        if (checkout != null) {
                            sdkUtility.setCheckoutNew(checkout);
                            handleCheckout(checkout);
                        } else {
                            handleError("");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e != null) {
                            String apiError = e.getMessage() == null ? "" : e.getMessage().trim();
                            // This test does not check whether query is already lite, so each
                            // matching error sets the lite query and runs checkout() again.
                            if (apiError.equals(context.getString(StringIds.error_full_query_unsupported))) {
                                query = new CheckoutQueryLite();
                                checkout();
                            } else {
                                handleError(apiError);
                            }
                        } else {
                            handleError("");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });

            } else if (mode.equalsIgnoreCase("orderCustom") || mode.equalsIgnoreCase("ON") || mode.equalsIgnoreCase("note")) {
                // mode is passed on unchanged, so the request gets whichever of the three note
                // modes matched, in the caller's casing.
                new CheckoutWithOrderNote(SDKUtility.getNoCacheGraphClient()).execute(query, params, cartId, integrations, mode).toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        Checkout checkout = (Checkout) o;
                        if (checkout != null) {
                            sdkUtility.setCheckoutNew(checkout);
                            handleCheckout(checkout);
                        } else {
                            handleError("");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e != null) {
                            String apiError = e.getMessage() == null ? "" : e.getMessage().trim();
                            if (apiError.equals(context.getString(StringIds.error_full_query_unsupported))) {
                                query = new CheckoutQueryLite();
                                checkout();
                            } else {
                                handleError(apiError);
                            }
                        } else {
                            handleError("");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });

            }
        } else {
            // With an empty cartId and any tag other than the customer-checkout tag, a checkout is
            // created with the tag value in the argument slot where the customer branch passes the
            // email.
            if (!tag.equalsIgnoreCase(context.getString(StringIds.tag_customer_checkout))) {
                new CheckoutCreate(SDKUtility.getNoCacheGraphClient()).execute(query, SDKUtility.CartLineItemList, buildAddress(), tag, integrations, this.params, this.context).toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        Checkout checkout = (Checkout) o;
                        if (checkout != null) {
                            sdkUtility.setCheckoutNew(checkout);
                            handleCheckout(checkout);
                        } else {
                            handleError("");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e != null) {
                            String apiError = e.getMessage() == null ? "" : e.getMessage().trim();
                            if (apiError.equals(context.getString(StringIds.error_full_query_unsupported))) {
                                query = new CheckoutQueryLite();
                                checkout();
                            } else {
                                handleError(apiError);
                            }
                        } else {
                            handleError("");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            } else {
                // The email stays empty when the customer has none; getCustomer() must return a
                // non-null customer here.
                String email = "";
                if (!TextUtils.isEmpty(SDKUtility.getCustomer().email))
                    email = SDKUtility.getCustomer().email;
                // Cart sync entries are added only when sync is enabled and no cart is saved.
                // cart_sync holds the stored flag as "true" or "false", and it is "false" when
                // nothing is stored. Because params is a field, a rerun writes the same keys again
                // with fresh values.
                if (AppConfig.ProgressFlags.cartSyncEnabled && cartStore.getSavedCart() == null) {
                    if (params == null)
                        params = new HashMap<String, String>();
                    SharedPreferenceUtility sharedPreferenceUtility = SharedPreferenceUtility.getInstance();
                    params.put("channel", "plobal_mobile_platform");
                    params.put("cart_sync", sharedPreferenceUtility.getBoolean(context, context.getPackageName(), "cart_synccart_sync_flag", false) + "");
                }


                // This is the same create request as the other branch, with the email in place of
                // the tag; this.params now includes any cart sync entries added above.
                new CheckoutCreate(SDKUtility.getNoCacheGraphClient()).execute(query, SDKUtility.CartLineItemList, buildAddress(), email, integrations, this.params, context).toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        Checkout checkout = (Checkout) o;
                        if (checkout != null) {
                            sdkUtility.setCheckoutNew(checkout);
                            handleCheckout(checkout);
                        } else {
                            handleError("");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e != null) {
                            String apiError = e.getMessage() == null ? "" : e.getMessage().trim();
                            if (apiError.equals(context.getString(StringIds.error_full_query_unsupported))) {
                                query = new CheckoutQueryLite();
                                checkout();
                            } else {
                                handleError(apiError);
                            }
                        } else {
                            handleError("");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });

            }
        }
    }

    /**
     * Maps the app's address model onto the storefront input field by field: mobile becomes phone,
     * state becomes province, and the pincode passes through the tracker's normalizePincode first.
     */
    private Storefront.MailingAddressInput buildAddress() {
        Storefront.MailingAddressInput address2 = new Storefront.MailingAddressInput()
                .setAddress1(address.getAddress1())
                .setAddress2(address.getAddress2())
                .setCity(address.getCity())
                .setCompany(address.getCompany())
                .setCountry(address.getCountry())
                .setFirstName(address.getFirst_name())
                .setLastName(address.getLast_name())
                .setPhone(address.getMobile())
                .setProvince(address.getState())
                .setZip(tracker.normalizePincode(address.getPincode()));
        return address2;

    }

    /**
     * Sends the success reply. When AppConfig.checkoutRequestData is non-empty, that data is first
     * posted through a ServerRequestTask and the reply is sent only from its callbacks.
     */
    private void handleCheckout(final Checkout checkout) {
        try {
            if (!TextUtils.isEmpty(AppConfig.checkoutRequestData)) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("TAG", context.getString(StringIds.tag_checkout_request));
                bundle.putString(context.getString(StringIds.key_checkout_request_data), AppConfig.checkoutRequestData);

                // onTaskCompleted and onTaskFailed both send the same success reply, so the
                // checkout is reported as successful whatever the server request's outcome.
                // Exceptions inside them are dropped and no reply is sent.
                ServerRequestTask serverRequestTask = new ServerRequestTask(-1, null, context.getApplicationContext(), bundle, new TaskCallback() {
                    @Override
                    public void onTaskCompleted(Object obj) {
                        try {
                            if (callback == null) {
                                // The reply carries REQUEST_STATUS true and adds the flagged key,
                                // set to true, only when checkout.flagged is set; an unflagged
                                // checkout leaves the key out.
                                Message message = Message.obtain(null, replyWhat);
                                Bundle bundle = new Bundle();
                                if (checkout != null) {
                                    if (checkout.flagged) {
                                        bundle.putBoolean(context.getString(StringIds.key_checkout_flagged), true);
                                    }
                                }
                                bundle.putBoolean("REQUEST_STATUS", true);
                                message.setData(bundle);
                                replyMessenger.send(message);
                            } else callback.onTaskCompleted("");
                        } catch (Exception e) {


                        }
                    }

                    @Override
                    public void onTaskFailed(Object obj) {
                        try {
                            if (callback == null) {
                                Message message = Message.obtain(null, replyWhat);
                                Bundle bundle = new Bundle();
                                if (checkout != null) {
                                    if (checkout.flagged) {
                                        bundle.putBoolean(context.getString(StringIds.key_checkout_flagged), true);
                                    }
                                }
                                bundle.putBoolean("REQUEST_STATUS", true);
                                message.setData(bundle);
                                replyMessenger.send(message);
                            } else callback.onTaskCompleted("");
                        } catch (Exception e) {


                        }
                    }
                });
                serverRequestTask.start();

            } else if (callback == null) {
                Message message = Message.obtain(null, replyWhat);
                Bundle bundle = new Bundle();

                if (checkout != null) {
                    if (checkout.flagged) {
                        bundle.putBoolean(context.getString(StringIds.key_checkout_flagged), true);
                    }
                }

                bundle.putBoolean("REQUEST_STATUS", true);
                message.setData(bundle);
                replyMessenger.send(message);
            } else callback.onTaskCompleted("");
        } catch (Exception e) {
            // An exception here, for example from calling send on a null Messenger, is reported
            // through ErrorReportTask and no reply is sent.
            ErrorReportTask errorReportTask = new ErrorReportTask(context, e, AppConfig.appInfo.getApp_id(), "", this.getClass().getSimpleName());
            errorReportTask.execute();
        }
    }

    /**
     * Turns a raw error into a message for the user, then sends the failure reply through callback
     * or Messenger.
     */
    private void handleError(String error) {
        try {
            AppLog.log("appdebug", "Failed to checkout");
            try {
                // Example: the request-failed text becomes the no-internet message when offline
                // and the generic error when online, an empty string becomes the checkout-failed
                // message, and any other text is passed on unchanged.
                if (error.equalsIgnoreCase(context.getString(StringIds.error_request_failed))) {
                    NetworkStatusChecker networkStatusChecker = NetworkStatusChecker.getInstance(context);
                    if (!networkStatusChecker.isConnected()) {
                        error = context.getString(StringIds.msg_no_internet);
                    } else {
                        error = context.getResources().getString(StringIds.msg_generic_error);
                    }
                }
                if (TextUtils.isEmpty(error))
                    error = context.getString(StringIds.msg_checkout_failed);
            } catch (Exception e) {
                error = context.getResources().getString(StringIds.msg_generic_error);
            }
            // This second check covers a resource lookup that itself yields an empty string.
            if (TextUtils.isEmpty(error)) {
                error = context.getResources().getString(StringIds.msg_generic_error);
            }
            if (callback == null) {
                Message message = Message.obtain(null, replyWhat);
                Bundle bundle = new Bundle();
                bundle.putString(context.getString(StringIds.key_error_message), error);
                bundle.putBoolean("REQUEST_STATUS", false);
                // The failure reply includes the caller's tag, which the success reply does not.
                bundle.putString("TAG", tag);
                message.setData(bundle);
                replyMessenger.send(message);
            } else callback.onTaskFailed(error);
        } catch (Exception e) {
            ErrorReportTask errorReportTask = new ErrorReportTask(context, e, AppConfig.appInfo.getApp_id(), "", this.getClass().getSimpleName());
            errorReportTask.execute();
        }
    }
}
