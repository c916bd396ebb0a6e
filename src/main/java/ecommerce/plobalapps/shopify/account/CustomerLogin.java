/*
 * Signs a customer in against the Shopify Storefront API through a chain of callbacks: the email
 * and password are exchanged for an access token, the token fetches the customer, and if the
 * session already holds a checkout, that checkout is associated with the customer before the
 * session is saved. SDKUtility holds the shared session state (customer, token, checkout) that
 * these steps read and write. Results go to the TaskCallback when one is set, otherwise to the
 * Messenger as a Message whose what is messageWhat. Analytics and stored renewal data are handled
 * after the fetch, outside the checkout branch.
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
import ecommerce.plobalapps.shopify.buy3.api.ShopifyApi.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.callback.Callbacks.ResultCallback;
import ecommerce.plobalapps.shopify.buy3.mapper.StorefrontClients;
import ecommerce.privaza.shopify.buy3.model.Checkout;
import ecommerce.privaza.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.mutation.CustomerAccessTokenCreateMutation;
import ecommerce.plobalapps.shopify.buy3.mutation.CustomerAssociateMutation;
import ecommerce.plobalapps.shopify.buy3.mutation.CustomerQuery;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.HashMap;
import java.util.Map;

import privaza.android.baselib.cart.AppConfig;
import privaza.android.baselib.cart.AppLog;
import privaza.android.baselib.cart.ErrorReportTask;
import privaza.android.baselib.cart.ShoppingCartStore;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.model.ResponseModel;
import privaza.android.baselib.network.NetworkStatusChecker;

public class CustomerLogin {
    private Messenger messenger = null;
    private Context context = null;
    /**
     * The password is kept after the token request because notifyLoginSuccess passes it to
     * storeUserDetails.
     */
    private String email, password;
    /**
     * This is the what code of every Message sent to the messenger, which is only used when
     * listener is null.
     */
    private int messageWhat;
    private SDKUtility PalSDK;
    /**
     * When this is non-null, results go here instead of to the messenger; because it is public, it
     * can be replaced after construction.
     */
    public TaskCallback listener = null;
    Utility utility = null;

    public CustomerLogin(int messageWhat, Messenger messenger, Context context, String email, String password, TaskCallback callback) {
        this.messageWhat = messageWhat;
        this.messenger = messenger;
        this.context = context;
        this.email = email;
        this.password = password;
        PalSDK = SDKUtility.getInstance(context);
        listener = callback;
        utility = Utility.getInstance(this.context);
    }

    /**
     * Results arrive later through the callbacks chained from here rather than as a return value.
     */
    public void execute() {
        requestAccessToken();
    }

    private void requestAccessToken() {
        try {
            Storefront.CustomerAccessTokenCreateInput input = new Storefront.CustomerAccessTokenCreateInput(email, password);
            // Login uses the no-cache graph client, while registration uses
            // SDKUtility.graphClient().
            CustomerAccessTokenCreateMutation customerAccessTokenCreateMutation = new CustomerAccessTokenCreateMutation(StorefrontClients.getStorefront(), SDKUtility.getNoCacheGraphClient());
            customerAccessTokenCreateMutation.create(input, new ResultCallback<Storefront.CustomerAccessToken>() {
                @Override
                public void onSuccess(Storefront.CustomerAccessToken token) {
                    handleToken(token);

                }

                @Override
                public void onFailure(Throwable e, ResponseModel model) {
                    // A null message makes the equalsIgnoreCase check in handleError throw, and
                    // its inner catch turns that into the generic error text.
                    handleError(e.getMessage(), model);
                }
            });
        } catch (Exception e) {
            // If building or sending the request throws, the exception is only reported, and
            // neither the listener nor the messenger hears back.
            new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
        }

    }


    private void handleToken(Storefront.CustomerAccessToken token) {
        CustomerQuery customerQuery = new CustomerQuery(context, StorefrontClients.getStorefront(), SDKUtility.getNoCacheGraphClient());
        // A null customer counts as a failure with an empty message, which handleError replaces
        // with the generic error text.
        customerQuery.fetch(token, new ResultCallback<Customer>() {
            @Override
            public void onSuccess(Customer customer) {
                if (customer != null) {
                    AppLog.log("Login success", customer.email);
                    // When a checkout already exists, saveCustomer is called from the association
                    // callback instead, so the success report waits for that request.
                    if (PalSDK.getCheckoutNew() != null) {

                        fetchCheckout(customer);
                    } else {
                        saveCustomer(customer);
                    }

                    // These two calls run right after saveCustomer or fetchCheckout is invoked,
                    // not inside their callbacks.
                    utility.storeRenewDays(customer.accessToken);
                    trackAnalytics(customer);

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

    private void trackAnalytics(Customer userProfile) {
        try {
            CleverTapAPI clevertapDefaultInstance = ShoppingCartStore.getCleverTap(context);
            HashMap<String, Object> profileUpdate = new HashMap<String, Object>();

            // Plain concatenation turns a null part into the text null; for example, firstName Ann
            // and a null lastName give "Ann null".
            profileUpdate.put("Name", "" + userProfile.firstName + " " + userProfile.lastName);    // String
            profileUpdate.put("Email", userProfile.email);      // Email address of the user
            profileUpdate.put("Identity", userProfile.id);      // String or number

            profileUpdate.put("MSG-email", true);              // Enable email notifications
            profileUpdate.put("MSG-push", true);               // Enable push notifications
            profileUpdate.put("MSG-sms", true);                // Enable SMS notifications

            clevertapDefaultInstance.pushProfile(profileUpdate);
            AppLog.log("Analytics", "Analytics : Clevertap");

            // A null value such as a missing email makes toString throw here, after pushProfile
            // has already run; the catch below reports it.
            for (Map.Entry<String, Object> entry : profileUpdate.entrySet()) {
                AppLog.log("Analytics", entry.getKey().toString() + " : " + entry.getValue().toString());
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
        }
    }

    private void saveCustomer(Customer customer) {
        // The session is stored before notifying, so receivers reacting to the success can read
        // the customer and token from SDKUtility.
        PalSDK.setCustomer(customer);
        PalSDK.setCustomerAccessToken(customer.accessToken);
        notifyLoginSuccess(customer);

    }


    private void notifyLoginSuccess(Customer customer) {
        try {
            Bundle b1 = new Bundle();
            // An empty email is treated as a failed login, reported with the generic message and
            // REQUEST_STATUS false.
            if (!TextUtils.isEmpty(customer.email)) {
                Utility utility = Utility.getInstance(context);
                // Local image data is cleared before the new user's details are stored.
                utility.clearLocalImageData();
                utility.storeUserDetails(customer.id, null, customer.email, customer.firstName, customer.lastName, password, customer);

                // This local broadcast tells in-app receivers that the signed-in user changed.
                Intent intent = new Intent("user_update_broadcast");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);


                // The wishlist is only set up when enabled, using the new or the legacy manager
                // depending on the session flag.
                if (AppConfig.SessionState.wishlistEnabled) {
                    if(AppConfig.SessionState.useNewWishlist){
                        WishlistManager.INSTANCE.initWishlist(context);
                    } else {
                        LegacyWishlistManager.INSTANCE.initWishlist(context);
                    }
                }


                b1.putString(context.getResources().getString(R.string.response_message_key), context.getResources().getString(R.string.login_success_message));
                b1.putBoolean("REQUEST_STATUS", true);
            } else {
                b1.putString(context.getResources().getString(R.string.response_message_key), context.getResources().getString(R.string.generic_error_message));
                b1.putBoolean("REQUEST_STATUS", false);
            }
            // The bundle only reaches the Messenger path; a listener gets onTaskCompleted("") even
            // when the empty-email branch was taken.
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
     * This normalises the message before reporting it. For example, text equal to
     * request_failed_message becomes no_internet_message when offline and the generic message when
     * online, and an empty string also becomes the generic message.
     */
    private void handleError(String errorMsg, ResponseModel responseModel) {
        try {
            AppLog.log("appdebug", "Failed to login");
            Bundle b1 = new Bundle();
            try {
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

            } catch (Exception e) {
                errorMsg = context.getResources().getString(R.string.generic_error_message);
            }

            if (listener == null) {
                Message msg1 = Message.obtain(null, messageWhat);
                b1.putString(context.getResources().getString(R.string.response_message_key), errorMsg);
                b1.putBoolean("REQUEST_STATUS", false);
                msg1.setData(b1);
                messenger.send(msg1);
            } else {
                // The model can be null, for example on the null-customer path, and then
                // onTaskFailed receives null with no message attached.
                if (responseModel != null) {
                    responseModel.setResponse(errorMsg);
                }
                listener.onTaskFailed(responseModel);
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
        }
    }


    private void fetchCheckout(final Customer customer) {
        // The id of the checkout already stored in SDKUtility is wrapped as a GraphQL ID for the
        // association mutation.
        com.shopify.graphql.support.ID checkoutId = new com.shopify.graphql.support.ID(PalSDK.getCheckoutNew().id);
        CustomerAssociateMutation customerAssociateMutation = new CustomerAssociateMutation(StorefrontClients.getStorefront(), SDKUtility.getNoCacheGraphClient());
        customerAssociateMutation.associateCustomer(checkoutId, customer.accessToken.accessToken, new ResponseCallback() {
            @Override
            public void onResponse(Object responseObject) {
                handleCheckout((Checkout) responseObject);
            }

            public void handleCheckout(Checkout checkout) {
                // On success, the checkout returned by the mutation replaces the stored one before
                // the customer is saved.
                PalSDK.setCheckoutNew(checkout);
                saveCustomer(customer);
            }

            @Override
            public void onError(Throwable e) {

                // On error, the old checkout is kept, but the customer is still saved, so login
                // reports success either way.
                saveCustomer(customer);
            }
        });

    }
}
