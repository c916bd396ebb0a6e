/*
 * Creates a Shopify customer account, taking fields either from a form list or from direct
 * arguments, then signs the new customer in by requesting an access token with the same email and
 * password. The created Storefront customer and the token are mapped into the app's Customer model
 * and saved into SDKUtility. The result then goes to the TaskCallback if one is set, otherwise as
 * a Message to the Messenger tagged with register_tag. A failure at any step goes through
 * handleError, which normalises the message. Once the session is saved, analytics are pushed and a
 * referral broadcast is sent.
 */
package ecommerce.plobalapps.shopify.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.clevertap.android.sdk.CleverTapAPI;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.modules.wishlist.LegacyWishlistManager;
import ecommerce.privaza.shopify.wishlist.WishlistManager;
import ecommerce.plobalapps.shopify.buy3.callback.Callbacks.ResultCallback;
import ecommerce.privaza.shopify.buy3.mapper.ShopifyMapper;
import ecommerce.plobalapps.shopify.buy3.mapper.StorefrontClients;
import ecommerce.privaza.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.mutation.CustomerAccessTokenCreateMutation;
import ecommerce.plobalapps.shopify.buy3.mutation.CustomerCreateMutation;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import privaza.android.baselib.cart.AppConfig;
import privaza.android.baselib.cart.AppLog;
import privaza.android.baselib.cart.ErrorReportTask;
import privaza.android.baselib.cart.ShoppingCartStore;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.model.FormModel;
import privaza.android.baselib.model.ResponseModel;
import privaza.android.baselib.network.NetworkStatusChecker;

public class CustomerRegister {
    private Messenger messenger = null;
    private Context context = null;
    private int messageWhat;
    private SDKUtility PalSDK;
    public TaskCallback listener = null;
    /**
     * collectFormValues sets this field, and deliverResult reads it for storeUserDetails;
     * register(...) passes its password down without assigning it, so on that path the empty
     * string is stored.
     */
    private String password = "";
    /**
     * Form entries are matched by id in collectFormValues.
     */
    ArrayList<FormModel> formFields;

    public CustomerRegister(int messageWhat, Messenger messenger, Context context, ArrayList<FormModel> formFields, TaskCallback callback) {
        this.messageWhat = messageWhat;
        this.messenger = messenger;
        this.context = context;
        this.formFields = formFields;
        PalSDK = SDKUtility.getInstance(context);
        listener = callback;

    }

    /*
     * register customer
     * */
    public void collectFormValues() {

        // Missing fields stay empty strings. Ids are compared case-insensitively and unknown ids
        // are ignored; if an id repeats, the last value wins.
        String firstName = "", lastName = "", email = "", mobileNumber = "";
        for (int j = 0; j < formFields.size(); j++) {
            String itemId = formFields.get(j).getId();
            if (itemId.equalsIgnoreCase("name")) {
                firstName = formFields.get(j).getValue();// the text entered by user
            } else if (itemId.equalsIgnoreCase("lastName")) {
                lastName = formFields.get(j).getValue();

            } else if (itemId.equalsIgnoreCase("email")) {
                email = formFields.get(j).getValue();
            } else if (itemId.equalsIgnoreCase("contact_number")) {
                mobileNumber = formFields.get(j).getValue();
            } else if (itemId.equalsIgnoreCase("password")) {
                password = formFields.get(j).getValue();
            }

        }
        createCustomer(firstName, lastName, email, password, mobileNumber);

    }

    /**
     * This runs the same flow as collectFormValues, with the values given directly instead of
     * parsed from the form.
     */
    public void register(String name, String lastname, String email, String password, String phone) {
        createCustomer(name, lastname, email, password, phone);
    }


    private void createCustomer(final String firstName, String lastName, final String email, final String password, final String phone) {

        Storefront.CustomerCreateInput input = new Storefront.CustomerCreateInput(email, password);
        input.setFirstName(firstName);
        input.setLastName(lastName);
        // The phone is only set when non-empty, so an empty contact field sends no phone at all.
        if (!TextUtils.isEmpty(phone))
            input.setPhone(phone);

        // Registration uses SDKUtility.graphClient(), unlike the login class's no-cache client.
        CustomerCreateMutation customerCreateMutation = new CustomerCreateMutation(StorefrontClients.getStorefront(), SDKUtility.graphClient());
        customerCreateMutation.create(input, new ResultCallback<Storefront.Customer>() {
            @Override
            public void onSuccess(Storefront.Customer shopifyCustomer) {
                if (shopifyCustomer != null) {

                    // The same email and password are used right away to request a token, so the
                    // new account ends up signed in.
                    loginAfterRegister(email, password, shopifyCustomer);

                } else {
                    handleError("", null);
                }
            }

            @Override
            public void onFailure(Throwable e, ResponseModel model) {
                handleError(e.getMessage(), model);
            }
        });
    }

    private void loginAfterRegister(String email, String password, final Storefront.Customer shopifyCustomer) {
        Storefront.CustomerAccessTokenCreateInput input = new Storefront.CustomerAccessTokenCreateInput(email, password);
        CustomerAccessTokenCreateMutation mutationQuery = new CustomerAccessTokenCreateMutation(StorefrontClients.getStorefront(), SDKUtility.graphClient());
        mutationQuery.create(input, new ResultCallback<Storefront.CustomerAccessToken>() {
            @Override
            public void onSuccess(Storefront.CustomerAccessToken token) {
                // A fresh model is used so the listener path of handleError gets a non-null model
                // carrying the "Login Again" text; the account exists even though no session is
                // saved.
                ResponseModel error = new ResponseModel();

                if (token != null) {
                    // The mapper combines the token with the created Storefront customer, and a
                    // null result is handled like a missing token.
                    Customer customer = ShopifyMapper.toCustomer(context, token, shopifyCustomer);
                    if (customer != null) {
                        saveSession(customer);
                    } else {
                        handleError("Registered Successfully. Login Again", error);
                    }
                } else {
                    handleError("Registered Successfully. Login Again", error);
                }
            }

            @Override
            public void onFailure(Throwable e, ResponseModel model) {
                handleError(e.getMessage(), model);
            }
        });
    }

    /**
     * Pushes the customer profile to CleverTap.
     */

    private void trackAnalytics(Customer userProfile) {

        try {
            CleverTapAPI clevertapDefaultInstance = ShoppingCartStore.getCleverTap(context);
            HashMap<String, Object> profileUpdate = new HashMap<String, Object>();

            profileUpdate.put("Name", "" + userProfile.firstName + " " + userProfile.lastName);    // String
            profileUpdate.put("Email", userProfile.email);      // Email address of the user
            profileUpdate.put("Identity", userProfile.id);      // String or number

            profileUpdate.put("MSG-email", true);              // Enable email notifications
            profileUpdate.put("MSG-push", true);               // Enable push notifications
            profileUpdate.put("MSG-sms", true);                // Enable SMS notifications

            clevertapDefaultInstance.pushProfile(profileUpdate);
            AppLog.log("Analytics", "Analytics : Clevertap");

            for (Map.Entry<String, Object> entry : profileUpdate.entrySet()) {
                AppLog.log("Analytics", entry.getKey().toString() + " : " + entry.getValue().toString());
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
        }
    }

    /**
     * The caller is notified before analytics and the referral broadcast run, so a failure in
     * analytics cannot hold back the result.
     */
    private void saveSession(final Customer customer) {
        PalSDK.setCustomer(customer);
        PalSDK.setCustomerAccessToken(customer.accessToken);
        deliverResult(customer);
        trackAnalytics(customer);
        Intent refer = new Intent("referral_apicall_broadcast");
        LocalBroadcastManager.getInstance(context).sendBroadcast(refer);
    }

    public void deliverResult(Customer customer) {
        try {
            Bundle b1 = new Bundle();
            // The TAG lets the receiver tell register results apart; the error path sets it as
            // well.
            b1.putString("TAG", context.getString(R.string.register_tag));
            // An empty email gives REQUEST_STATUS false with no message key, yet a listener still
            // gets onTaskCompleted("").
            if (!TextUtils.isEmpty(customer.email)) {
                Utility utility = Utility.getInstance(context);
                utility.storeUserDetails(customer.id, null, customer.email, customer.firstName, customer.lastName, password, customer);
                // Unlike login, renewal data is stored here only when the email is non-empty.
                utility.storeRenewDays(customer.accessToken);

                Intent intent = new Intent("user_update_broadcast");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);


                if (AppConfig.SessionState.wishlistEnabled) {
                    if(AppConfig.SessionState.useNewWishlist){
                        WishlistManager.INSTANCE.initWishlist(context);
                    } else {
                        LegacyWishlistManager.INSTANCE.initWishlist(context);
                    }
                }


                b1.putBoolean("REQUEST_STATUS", true);
                b1.putString(context.getResources().getString(R.string.response_message_key), context.getResources().getString(R.string.register_success_message));
            } else {
                b1.putBoolean("REQUEST_STATUS", false);
            }
            if (listener == null) {
                Message msg1 = Message.obtain(null, messageWhat);
                msg1.setData(b1);
                messenger.send(msg1);
            } else {
                listener.onTaskCompleted("");
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());

        }

    }

    /**
     * Status false and the tag are set before normalisation, so every Messenger error bundle
     * carries them. For example, request_failed_message becomes no_internet_message when offline
     * and the generic text otherwise, and an empty message becomes the generic text.
     */
    public void handleError(String errorMsg, ResponseModel responseModel) {
        AppLog.log("shopify", "Failed to register");
        Bundle b1 = new Bundle();

        b1.putBoolean("REQUEST_STATUS", false);
        b1.putString("TAG", context.getString(R.string.register_tag));

        try {
            // A null errorMsg throws here, and the outer catch only reports it, so in that case no
            // Message is sent and the listener is not called.
            if (errorMsg.equalsIgnoreCase(context.getString(R.string.request_failed_message))) {

                if (!NetworkStatusChecker.getInstance(context).isConnected()) {
                    errorMsg = context.getString(R.string.no_internet_message);
                } else {

                    errorMsg = context.getResources().getString(R.string.generic_error_message);
                }
            }
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = context.getResources().getString(R.string.generic_error_message);
            }
            if (listener == null) {
                Message msg1 = Message.obtain(null, messageWhat);
                b1.putString(context.getString(R.string.response_message_key), errorMsg);
                msg1.setData(b1);
                messenger.send(msg1);
            } else {
                // With a null model, onTaskFailed receives null and the normalised message is not
                // passed on.
                if (responseModel != null) {
                    responseModel.setResponse(errorMsg);
                }
                listener.onTaskFailed(responseModel);
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
        }
    }
}
