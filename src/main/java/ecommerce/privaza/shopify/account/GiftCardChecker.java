/*
 * Checks whether a gift card exists by querying a remote endpoint with the last four characters of
 * the code, and emits the full code when the response lists at least one gift card. checkGiftCard
 * builds the client and request eagerly, but the blocking call runs only when the returned
 * Observable is subscribed, on the caller's scheduler. A Basic header is sent up front, and on a
 * challenge the authenticator retries once with credentials from Utility.
 */
package ecommerce.privaza.shopify.account;

import android.content.Context;
import android.util.Base64;

import ecommerce.privaza.shopify.common.LibConstants;
import ecommerce.plobalapps.shopify.common.Utility;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import okhttp3.Authenticator;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import org.json.JSONObject;

import privaza.android.baselib.network.BaseNetworkTask;

public class GiftCardChecker extends BaseNetworkTask {
    private Context context = null;
    private Utility utility;

    public GiftCardChecker(Context context) {
        this.context = context;
        utility = Utility.getInstance(context);
    }

    /**
     * Codes of four characters or fewer are used whole; for example, "ABCD1234" queries "1234" and
     * "AB" queries "AB". A null code throws here, before any Observable exists.
     */
    public Observable<String> checkGiftCard(final String code) {
        String last4 = code;
        if (code.length() > 4) {
            last4 = code.substring(code.length() - 4);
        }
        String url = "https://" + "demo-store.example" + LibConstants.URL.gift_card + last4;

        OkHttpClient httpClient;
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .authenticator(new GiftCardAuthenticator())
                .build();
        final OkHttpClient client = httpClient;

        String authString = "API_KEY" + ":" + "API_PASSWORD";
        String encoded_token = android.util.Base64.encodeToString(authString.getBytes(), android.util.Base64.NO_WRAP);

        Request.Builder builder = new Request.Builder()
                .url(url)
                .addHeader("Authorization", "Basic " + encoded_token);

        final Request request = builder
                .get()
                .build();

        Observable<String> observable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> e) throws Exception {

                try {
                    Response response = client.newCall(request).execute();
                    boolean hasData = false;
                    // Success requires an HTTP success status and a non-null, non-empty gift_cards
                    // array. Anything else ends in an error with an empty message, and exceptions
                    // are forwarded as errors. No onComplete is sent, so subscribers see either
                    // one item or an error.
                    if (response.isSuccessful()) {
                        String client_id = response.body().string();

                        JSONObject gift_card_json = new JSONObject(client_id);
                        if (!gift_card_json.isNull("gift_cards") && gift_card_json.getJSONArray("gift_cards").length() > 0) {
                            e.onNext(code);
                            hasData = true;
                        }
                    }
                    if (!hasData) {
                        e.onError(new Throwable(""));
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    e.onError(exception);
                }
            }
        });

        return observable;
    }

    /**
     * Returns null to stop when the failed request already carried Utility's credentials, so they
     * are tried at most once; otherwise the request is repeated with the new header.
     */
    class GiftCardAuthenticator implements Authenticator {
        @Override
        public Request authenticate(Route route, Response response) throws IOException {
            String credentials = "Basic " + Base64.encodeToString((utility.getApp_api_key() + ":" + utility.getApp_token()).getBytes(), Base64.NO_WRAP);
            if (credentials.equals(response.request().header("Authorization"))) {
                return null; // If we already failed with these credentials, don't retry.
            }
            return response.request().newBuilder()
                    .header("Authorization", credentials)
                    .build();
        }
    }
}
