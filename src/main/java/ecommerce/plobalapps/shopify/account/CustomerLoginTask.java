/*
 * Logs a customer in again using the customer access token SDKUtility already holds, then fetches
 * fresh customer details and caches them with the customer's addresses. login starts an
 * asynchronous fetch. Its callback either stores the new customer and saves its addresses, falls
 * back to the cached customer's addresses when the fetch errors, or reports failure. Results go to
 * the TaskCallback when one was given; otherwise they go to the reply Messenger as a Message
 * carrying a REQUEST_STATUS flag and the request tag.
 */
package ecommerce.plobalapps.shopify.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.AppResourceIds.StringIds;
import ecommerce.plobalapps.shopify.buy3.api.ShopifyApi.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.mapper.StorefrontClients;
import ecommerce.privaza.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.mutation.CustomerQuery;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.Collections;
import java.util.List;

import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.cart.AppConfig;
import privaza.android.baselib.cart.AppLog;
import privaza.android.baselib.cart.ErrorReportTask;
import privaza.android.baselib.cart.ShoppingCartStore;
import privaza.android.baselib.network.NetworkStatusChecker;
import privaza.android.baselib.model.AddressModel;

public class CustomerLoginTask {

    private Messenger replyMessenger = null;
    private Context context = null;
    /**
     * Used as the what code of every reply Message, so the receiving handler can tell which
     * request this result belongs to.
     */
    private int messageWhat;
    private SDKUtility sdkUtility;
    private TaskCallback callback;
    private String requestTag;

    public CustomerLoginTask(int what, Messenger msgr, Context context, String tag, TaskCallback callback) {
        this.messageWhat=what;
        this.replyMessenger =msgr;
        this.context =context;
        this.sdkUtility=SDKUtility.getInstance(context);
        this.callback =callback;
        this.requestTag = tag;
    }

    /**
     * When no customer access token is stored, nothing happens and no reply is sent. The cached
     * customer is read before the request so the error path can still use it.
     */
    public void login() {
        if(SDKUtility.getCustomerAccessToken()!=null) {
            final Customer cachedCustomer = SDKUtility.getCustomer();
            CustomerQuery fetcher = new CustomerQuery(context, StorefrontClients.getClient(),SDKUtility.getNoCacheGraphClient());
            fetcher.fetchCustomer(SDKUtility.getCustomerAccessToken(), new ResponseCallback() {
                @Override
                public void onResponse(Object response) {
                    // A null response counts as a failed login and reports an empty message.
                    handleCustomerResponse((Customer) response);
                }

                public void handleCustomerResponse(Customer customer) {
                    if (customer != null) {
                        AppLog.log("Login success", customer.email);
                        handleCustomer(customer);
                    } else {
                        reportFailure("");
                    }
                }

                // A cached customer with at least one address turns a fetch error into a success,
                // with its addresses saved. Without a cached customer, or without addresses, the
                // error message is reported as a failure.
                @Override
                public void onError(Throwable e) {
                    if (cachedCustomer != null) {
                        if (cachedCustomer.addresses.items!=null && cachedCustomer.addresses.items.size()>0) {
                            saveAddresses(cachedCustomer.addresses.items,cachedCustomer.defaultAddress);
                        }else {
                            reportFailure(e.getMessage());
                        }
                    }else {
                        reportFailure(e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * The customer is cached and its details stored before the addresses are saved, because saving
     * the addresses is what sends the success reply.
     */
    private void handleCustomer(Customer customer) {
        SDKUtility.setCustomer(customer);
        Utility.getInstance(context).storeUserDetails(customer.id, null, customer.email, customer.firstName, customer.lastName, "", customer);
        saveAddresses(customer.addresses.items,customer.defaultAddress);
    }

    /**
     * Any exception here goes to ErrorReportTask instead of a reply.
     */
    private void saveAddresses(List<AddressModel> addressModelList,AddressModel defaultAddress) {
        try {
            if(addressModelList!=null && defaultAddress!=null && !TextUtils.isEmpty(defaultAddress.getId())){
                try {
                    // Flag the address whose id prefix matches the default address
                    String defaultId = defaultAddress.getId().split("/")[0];
                    for (int i=0;i<addressModelList.size();i++){
                        AddressModel addressModel = addressModelList.get(i);
                        String id = addressModel.getId().split("/")[0];
                        if(defaultId.equals(id)){
                            addressModel.setIsDefault(true);
                            break;
                        }
                    }
                }catch (Exception ex){}
            }
            // The list is reversed in place, so [A, B, C] is stored as [C, B, A], and the list
            // object passed in is changed as well.
            if (addressModelList.size() > 0) {
                Collections.reverse(addressModelList);
            }
            ShoppingCartStore.getInstance(context).saveAddresses(addressModelList);

            if(callback==null){
                Message msg = Message.obtain(null, messageWhat);
                Bundle bundle = new Bundle();
                bundle.putString("TAG",requestTag);
                bundle.putBoolean("REQUEST_STATUS", true);
                bundle.putString("TAG",requestTag);
                msg.setData(bundle);
                replyMessenger.send(msg);
            }else {
                callback.onTaskCompleted("");
            }
        }catch (Exception ex){
            new ErrorReportTask(context, ex, AppConfig.appData.getApp_id(), "", this.getClass().getSimpleName());
        }
    }

    /**
     * The message reaches only a callback; the Messenger reply carries just a false status and the
     * tag.
     */
    private void reportFailure(String msg) {
        try {
            AppLog.log("appdebug", "Failed to login");
            try {
                // Only the app's generic request-error text is replaced: by the no-internet text
                // when the device is offline, otherwise by the login-error text. Any other message
                // passes through unchanged, and so does a message whose comparison throws.
                if (msg.equalsIgnoreCase(context.getString(StringIds.request_error_message))) {
                    if (!NetworkStatusChecker.getInstance(context).isConnected()) {
                        msg = context.getString(StringIds.no_internet_message);
                    } else {
                        msg = context.getResources().getString(StringIds.login_error_message);
                    }
                }
            }catch (Exception ex){}

            if(callback==null) {
                Message msgToReply = Message.obtain(null, messageWhat);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", false);
                bundle.putString("TAG",requestTag);
                msgToReply.setData(bundle);
                replyMessenger.send(msgToReply);
            }else {
                callback.onTaskFailed(msg);
            }
        }catch (Exception ex){
            new ErrorReportTask(context, ex, AppConfig.appData.getApp_id(), "", this.getClass().getSimpleName());
        }
    }
}
