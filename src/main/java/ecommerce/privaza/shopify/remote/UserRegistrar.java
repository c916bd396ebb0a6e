/*
 * Registers the user with the product API by POSTing the logged-in customer's email and names and
 * the saved user ID, with the current context ID in a header. registerUser builds the request at
 * call time and sends it when its Observable is subscribed. It emits an empty Bundle on a 2xx
 * reply and an error otherwise.
 */
package ecommerce.privaza.shopify.remote;

import android.content.Context;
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

public class UserRegistrar {
    private static final String TAG = "g";
    private Context context = null;

    /**
     * Constructor
     *
     * @param context Context
     */
    public UserRegistrar(Context context) {
        this.context = context;
    }

    /**
     * User Registration on limespot
     *
     * @return observable emitting the result bundle
     */
    public Observable<Bundle> registerUser() {
        // An empty saved ID leaves out the Identifier field; without a logged-in customer either,
        // the body is just {}.
        String userId = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("limespot_UserID", "");
        String url = AppConfig.FeatureFlags.apiBaseUrl + "Users";
        JSONObject object = new JSONObject();
        try {
            if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                Customer customer = SDKUtility.getCustomer();
                object.put("EmailAddress", customer.email);
                object.put("FirstName", customer.firstName);
                object.put("LastName", customer.lastName);
            }
            if (!TextUtils.isEmpty(userId)) {
                object.put("Identifier", userId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        final OkHttpClient client = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, object.toString());
        // The context ID header is read when registerUser is called, not when the request is sent.
        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("Content-Type", "application/json")
                .addHeader("X-Personalizer-Context-ID", AppConfig.FeatureFlags.contextId)
                .build();
        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> singleEmitter) throws Exception {
                try {
                    Response response = client.newCall(request).execute();
                    boolean isSuccess = response.isSuccessful();
                    if (isSuccess) {
                        Bundle bundle = new Bundle();
                        int code = response.code();
                        // isSuccessful already means a 2xx code, so every successful reply emits
                        // the empty Bundle; the response body is never read.
                        if (code >= 200 && code < 300) {
                            singleEmitter.onNext(bundle);
                        } else isSuccess = false;
                    }
                    if (!isSuccess) {
                        // Failures carry an empty message, and no re-authentication is attempted
                        // here.
                        singleEmitter.onError(new Throwable(""));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    singleEmitter.onError(ex);
                }
            }
        });
    }
}
