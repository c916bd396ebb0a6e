/*
 * Requests a personalization context ID with a JSON POST and saves it for later product requests.
 * authenticateUser builds the body from the shop's subdomain, the configured GUIDs, the logged-in
 * customer's name and email when available, and any existing context ID and saved user ID. The
 * POST is sent only when the returned Observable is subscribed. parseAuthentication puts the
 * returned context ID into AppConfig and into the app's private preferences, where ProductLoader
 * reads it for its request header.
 */
package ecommerce.privaza.shopify.remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import ecommerce.privaza.shopify.buy3.model.Customer;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import privaza.android.baselib.cart.AppConfig;
import privaza.android.baselib.cart.ErrorReportTask;

/**
 * User Authentication class
 */
public class UserAuthenticator {
    private static final String TAG = "f";
    private Context context = null;

    /**
     * Constructor
     *
     * @param context Context
     */
    public UserAuthenticator(Context context) {
        this.context = context;
    }

    /**
     * Asynchronously authenticate user on limespot
     *
     * @return observable emitting the result bundle
     */
    public Observable<Bundle> authenticateUser() {
        String url = AppConfig.FeatureFlags.apiBaseUrl + "UserAuthentication";
        // The domain is split on dots and only its first label is sent; for example,
        // "shop.example.com" gives "shop".
        String[] split = AppConfig.appSettings.getMyshopify_domain().split("\\.");
        JSONObject object = new JSONObject();
        String userId = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("limespot_UserID", "");
        // A JSONException here is only printed, and the body keeps the fields put before it.
        try {
            if (split.length > 0) {
                object.put("SubscriberSourceIdentifier", split[0]);
            }
            object.put("IntegrationPartyGuid", AppConfig.FeatureFlags.integrationPartyGuid);
            if (!TextUtils.isEmpty(AppConfig.FeatureFlags.containerGuid)) {
                object.put("ContainerGuid", AppConfig.FeatureFlags.containerGuid);
            }
            // Customer details are sent only when both the login flag and a cached customer are
            // present.
            if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                Customer customer = SDKUtility.getCustomer();
                object.put("UserEmailAddress", customer.email);
                object.put("UserFirstName", customer.firstName);
                object.put("UserLastName", customer.lastName);
            }
            if (!TextUtils.isEmpty(AppConfig.FeatureFlags.contextId)) {
                object.put("ContextID", AppConfig.FeatureFlags.contextId);
            }
            if (!TextUtils.isEmpty(userId)) {
                object.put("UserID", userId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Uses a client with OkHttp's default timeouts, not the two-minute ones ProductLoader
        // sets.
        final OkHttpClient client = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, object.toString());
        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("Content-Type", "application/json")
                .build();
        // As in ProductLoader, the request runs on subscribe and ends with an onNext or an
        // onError, never onComplete.
        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> singleEmitter) throws Exception {
                try {
                    Response response = client.newCall(request).execute();
                    boolean isSuccess = response.isSuccessful();
                    if (isSuccess) {
                        String result = response.body().string();
                        Bundle bundle = parseAuthentication(result);
                        // A 2xx reply without ContextID parses to null and is handled as a
                        // failure.
                        if (bundle != null)
                            singleEmitter.onNext(bundle);
                        else isSuccess = false;
                    }
                    if (!isSuccess) {
                        // Only a status above 299 marks authentication as failed in AppConfig. A
                        // 2xx reply that fails parsing errors without changing those flags.
                        if (response.code() > 299) {
                            AppConfig.FeatureFlags.isAuthenticated = false;
                            AppConfig.FeatureFlags.isAuthenticationFailed = true;
                        }
                        singleEmitter.onError(new Throwable(""));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    singleEmitter.onError(ex);
                }
            }
        });
    }

    /**
     * Parse the response from limespot authentication API
     *
     * @param response JSON response as String
     * @return Bundle object
     */
    public Bundle parseAuthentication(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                Bundle bundle = new Bundle();
                JSONObject object = new JSONObject(response);
                // ContextExpirationTimeStamp and UserID must also be present. If either is
                // missing, the exception is reported and null is returned, but AppConfig's context
                // ID has already been replaced by then.
                if (object.has("ContextID")) {
                    AppConfig.FeatureFlags.contextId = object.getString("ContextID");
                    long expire_date = object.getLong("ContextExpirationTimeStamp");
                    SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
                    editor.putString("LIMESPOTAUTHENTICATION", AppConfig.FeatureFlags.contextId);
                    editor.putLong("LIMESPOTEXPIRE_DATE", expire_date);
                    editor.putString("limespot_UserID", object.getString("UserID"));
                    // commit writes synchronously, so the ID is saved before the bundle is emitted
                    // and before ProductLoader's retry runs.
                    editor.commit();
                    bundle.putBoolean("REQUEST_STATUS", true);
                    return bundle;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            new ErrorReportTask(this.context, ex, AppConfig.appSettings.getApp_id(), "", getClass()
                    .getSimpleName()).execute();
        }
        return null;
    }
}
