/*
 * Fetches the customer account setting from a remote URL and turns the JSON reply into a Bundle
 * for the caller. fetchCustomerAsync wraps the GET in a lazy Observable, and fetchCustomer makes
 * the same GET and blocks until it finishes. Both pass the body to parseCustomerResponse. That
 * method stores the customer_account value on the analytics tracker and compares it with the
 * locally stored account setting. Depending on that setting it adds the login state or broadcasts
 * a logout, then sets a REQUEST_STATUS flag.
 */
package ecommerce.privaza.shopify.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.privaza.shopify.R;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import privaza.android.baselib.cart.AnalyticsTracker;
import privaza.android.baselib.cart.AppConfig;
import privaza.android.baselib.cart.AppLog;
import privaza.android.baselib.cart.ErrorReportTask;

public class CustomerAccountLoader {
    private static final String TAG = "ba";
    private int sourceId;
    private Messenger messenger = null;
    private Context context = null;
    private Utility utility;

    public CustomerAccountLoader(int id, Messenger messenger, Context context){
        this.sourceId = id;
        this.messenger = messenger;
        this.context = context;
        utility = Utility.getInstance(context);
}

    /**
     * With this constructor sourceId stays 0 and messenger stays null; the fetch and parse methods
     * use only context and utility.
     */
    public CustomerAccountLoader(Context context){
        this.context = context;
        utility = Utility.getInstance(context);

    }

    /**
     * The URL is read and the request built when this method is called, not on subscribe, so
     * resubscribing reuses the same URL.
     */
    public Observable<Bundle> fetchCustomerAsync(){

        String url = utility.getURL(22);
        AppLog.log("Customer URL",url);
        final OkHttpClient client = new OkHttpClient();

        final Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        // The request runs only when the returned Observable is subscribed to. It emits either one Bundle
        // or one error, never both.
        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {
                try{
                    // execute() blocks, so subscribe on a background scheduler; on the Android
                    // main thread it throws, and the exception reaches onError below.
                    Response response = client.newCall(request).execute();
                    boolean success = response.isSuccessful();
                    if (success){
                        String responseBody = response.body().string();
                        Bundle resultBundle = parseCustomerResponse(responseBody);
                        if (resultBundle != null){
                            emitter.onNext(resultBundle);
                        }else{
                            // Only a null result from parsing lands here. A bundle whose
                            // REQUEST_STATUS is false is still emitted through onNext, so
                            // subscribers must check that flag too.
                            success = false;
                        }
                    }
                    if (!success){
                        // A non-2xx status and a parse exception both end in this same Throwable
                        // with an empty message, so the subscriber cannot tell them apart.
                        emitter.onError(new Throwable(""));
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        });
    }


    /**
     * Returns null on a non-2xx status or any exception, but otherwise returns the parsed bundle
     * even when REQUEST_STATUS is false.
     */
    public Bundle fetchCustomer() {
        String url = utility.getURL(22);
        AppLog.log("Customer URL",url);
        final OkHttpClient client = new OkHttpClient();

        final Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        try {
            Response response = client.newCall(request).execute();
            boolean success = response.isSuccessful();
            if (success) {

                // A missing body becomes a NullPointerException here, which the catch turns into a
                // null result.
                String responseBody = Objects.requireNonNull(response.body()).string();

                Bundle resultBundle = parseCustomerResponse(responseBody);
                return resultBundle;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * On every path without an exception the bundle holds REQUEST_STATUS and ID; null means
     * parsing threw. For example, {"customer_account":"x"} with the stored setting equal to the
     * enable string gives isLoggedIn, REQUEST_STATUS true and TAG "x".
     */
    public Bundle parseCustomerResponse(String customerResponse){

        try {
            Bundle resultBundle = new Bundle();
            if (!TextUtils.isEmpty(customerResponse)) {
                // Any case-insensitive occurrence of "html" anywhere in the body rejects it as
                // non-JSON, even when it appears inside a JSON value.
                Pattern pattern = Pattern.compile(Pattern.quote("html"), Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(customerResponse);
                if (!matcher.find()) {
                    JSONObject jo = new JSONObject(customerResponse);
                    if (!jo.isNull("customer_account")) {

                        //read the customer account value from the response

                        String customerAccount = jo.getString("customer_account");
                        // The tracker is updated before the stored setting is checked, so it
                        // changes even when REQUEST_STATUS ends up false.
                        AnalyticsTracker.getInstance(context).setCustomerAccount(customerAccount);
                        String customerAccountEnabled = Utility.getInstance(context).getCustomerAccountSettings();
                        boolean isLoggedIn = Utility.getInstance(context).IsUserLoggedIn();
                        // Success depends on the local setting being non-empty. A non-empty
                        // setting that matches none of the three strings still yields true and
                        // TAG, but no isLoggedIn key.
                        if (!TextUtils.isEmpty(customerAccountEnabled)) {
                            if (customerAccountEnabled.equalsIgnoreCase(context.getString(R.string.customer_account_enable)) ||
                                    customerAccountEnabled.equalsIgnoreCase(context.getString(R.string.customer_account_b2b))) {
                                //customer account present case
                                resultBundle.putBoolean(context.getString(R.string.isLoggedIn), isLoggedIn);

                            } else if (customerAccountEnabled.equalsIgnoreCase(context.getString(R.string.customer_account_enable_logout))) {
                                //in this mode a logged-in user gets logged out
                                if (isLoggedIn) {
                                    //ask the app to log the user out
                                    Intent logoutIntent = new Intent("logout_broadcast");
                                    // The logout is only requested by broadcast; the bundle still
                                    // reports REQUEST_STATUS true.
                                    context.sendBroadcast(logoutIntent);
                                }
                            }
                            resultBundle.putBoolean("REQUEST_STATUS", true);
                            resultBundle.putString("TAG", customerAccount);
                        } else {
                            resultBundle.putBoolean("REQUEST_STATUS", false);
                        }
                    }else{
                        resultBundle.putBoolean("REQUEST_STATUS", false);
                    }
                }else{
                    resultBundle.putBoolean("REQUEST_STATUS", false);
                }
            }else{
                resultBundle.putBoolean("REQUEST_STATUS", false);
            }
            resultBundle.putString("ID", context.getString(R.string.cart_api));
            return resultBundle;

        }catch (Exception e){
            e.printStackTrace();
            // After reporting, the method falls through to return null, which both fetch methods
            // treat as failure.
            new ErrorReportTask(context, e, AppConfig.current.getApp_id(),  "", getClass().getSimpleName()).execute();
        }

        return null;
    }
}
