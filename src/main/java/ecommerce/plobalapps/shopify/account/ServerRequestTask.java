/*
 * Posts the checkout data to the app maker's API on a background thread and returns the reply text
 * to the RequestTask callbacks on the main thread. The constructor reads the reply tag and the
 * JSON text from the bundle, and start runs post. post throws for any non-2xx reply with the reply
 * body as its message, so the failure text callers see is the server's own.
 */
package ecommerce.plobalapps.shopify.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import ecommerce.privaza.shopify.R;
import ecommerce.privaza.shopify.account.RequestTask;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.cart.AnalyticsTracker;
import privaza.android.baselib.cart.ApiCredentials;

/**
 * Sends the data a checkout carries for the app maker (bundle key key_checkout_request_data, a
 * JSON text) to the maker's API, POST {api base}checkout-request, and answers with the reply text;
 * a refused or failed post answers onTaskFailed.
 */
public class ServerRequestTask extends RequestTask {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private final String data;

    public ServerRequestTask(int what, Messenger messenger, Context context, Bundle bundle, TaskCallback callback) {
        // A missing TAG becomes the text "null" through String.valueOf.
        super(what, messenger, context, String.valueOf(bundle.getSerializable("TAG")), callback);
        // Without the data key, an empty body is posted.
        this.data = bundle.getString(context.getString(R.string.key_checkout_request_data), "");
    }

    public void start() {
        Single.fromCallable(this::post)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::succeed, error -> fail(String.valueOf(error.getMessage())));
    }

    private String post() throws Exception {
        Request request = new Request.Builder()
                .url(AnalyticsTracker.getInstance(context).getApiBaseUrl(context) + "checkout-request")
                .addHeader("Api-Key", ApiCredentials.api_key)
                .addHeader("App-Id", ApiCredentials.app_id)
                .addHeader("Platform", "ANDROID")
                .post(RequestBody.create(data, JSON))
                .build();
        // try-with-resources closes the response, so its connection is released once the body has
        // been read.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            String body = response.body() != null ? response.body().string() : "";
            // A failed reply with an empty body throws with an empty message.
            if (!response.isSuccessful()) throw new Exception(body);
            return body;
        }
    }
}
