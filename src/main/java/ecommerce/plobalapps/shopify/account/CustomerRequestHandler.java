/*
 * Looks up a customer by email through CustomerMutation and reports the outcome to a Messenger as
 * a Message whose what is the caller's messageWhat. The reply bundle holds a boolean
 * REQUEST_STATUS and a user-facing text stored under the key named by the responseMessageKey
 * string resource. The response payload itself is never passed on. An exception while building or
 * sending the reply goes to ErrorReportTask and is not rethrown.
 */
package ecommerce.plobalapps.shopify.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.AppResourceIds;
import ecommerce.plobalapps.shopify.buy3.api.ShopifyApi.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.mapper.StorefrontClients;
import ecommerce.plobalapps.shopify.buy3.mutation.CustomerMutation;
import ecommerce.privaza.shopify.common.SDKUtility;
import privaza.android.baselib.cart.AppConfig;
import privaza.android.baselib.cart.ErrorReportTask;
import privaza.android.baselib.network.NetworkStatusChecker;

public class CustomerRequestHandler {

    /**
     * All four values are fixed at construction and shared by both callbacks; messenger and
     * context are dereferenced there without null checks, so both must be non-null.
     */
    private Messenger messenger = null;
    private Context context = null;
    private int messageWhat;
    private String email;

    public CustomerRequestHandler(int messageWhat, Messenger messenger, Context context, String email) {
        this.messageWhat = messageWhat;
        this.messenger = messenger;
        this.context = context;
        this.email = email;
    }

    public void fetchCustomer() {
        // Each call builds a new CustomerMutation, and each callback invocation sends one reply to
        // messenger.
        new CustomerMutation(StorefrontClients.getInstance(), SDKUtility.graphClient()).execute(email, new ResponseCallback() {
            @Override
            public void onResponse(Object responseobj) {
                // The response is cast to String but its content is not inspected; reaching
                // onResponse alone counts as success.
                String response = (String) responseobj;
                handleResponse(response);
            }

            public void handleResponse(String response) {
                try {
                    // The target handler is null because delivery goes through messenger.send,
                    // which routes the message to the Messenger's own handler.
                    Message msg = Message.obtain(null, messageWhat);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", true);
                    bundle.putString(context.getString(AppResourceIds.StringIds.responseMessageKey), context.getString(AppResourceIds.StringIds.requestSuccessMessage));
                    msg.setData(bundle);
                    messenger.send(msg);
                } catch (Exception e) {
                    new ErrorReportTask(context, e, AppConfig.settings.getApp_id(), "", this.getClass().getSimpleName());
                }
            }

            @Override
            public void onError(Throwable t) {
                try {
                    Message msg = Message.obtain(null, messageWhat);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", false);
                    // A null or empty error message skips this chain and falls through to the
                    // generic error text.
                    if (!TextUtils.isEmpty(t.getMessage())) {
                        String msg1 = t.getMessage();
                        // This is an exact, case-sensitive match against the error wording; any
                        // other text goes on to the later branches.
                        if (msg1.equals("Could not find customer")) {
                            msg1 = context.getString(AppResourceIds.StringIds.customerNotFoundMessage);
                            bundle.putString(context.getString(AppResourceIds.StringIds.responseMessageKey), msg1);
                        } else if (msg1.equalsIgnoreCase(context.getString(AppResourceIds.StringIds.connectionErrorMessage))) {
                            if (!NetworkStatusChecker.getInstance(context).isConnected())
                                msg1 = context.getString(AppResourceIds.StringIds.noInternetMessage);
                            else
                                msg1 = context.getResources().getString(AppResourceIds.StringIds.genericErrorMessage);
                            bundle.putString(context.getString(AppResourceIds.StringIds.responseMessageKey), msg1);
                        } else {
                            // Any other non-empty message is replaced by the request-failed text,
                            // so the raw error text never reaches the receiver.
                            msg1 = context.getString(AppResourceIds.StringIds.requestFailedMessage);
                            bundle.putString(context.getString(AppResourceIds.StringIds.responseMessageKey), msg1);
                        }
                    } else {
                        bundle.putString(context.getString(AppResourceIds.StringIds.responseMessageKey), context.getString(AppResourceIds.StringIds.genericErrorMessage));
                    }
                    msg.setData(bundle);
                    messenger.send(msg);
                } catch (Exception e) {
                    new ErrorReportTask(context, e, AppConfig.settings.getApp_id(), "", this.getClass().getSimpleName());
                }
            }
        });
    }
}
