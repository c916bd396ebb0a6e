/*
 * Wraps a single blocking OkHttp POST in an Observable that runs when subscribed. It fills the
 * shared context id from preferences when empty and builds the JSON activity from the params
 * bundle and the stored user id. It then posts that activity with the context id header. A
 * non-success status emits an error with an empty message, and any exception goes to onError.
 */
package ecommerce.privaza.shopify.remote;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import privaza.android.baselib.cart.AppConfig;

/**
 * Posts one user activity to LimeSpot (POST Activities under the LimeSpot API base): the activity
 * named by the ACTIVTY_LOG entry of the params, on the item ID, from the SOURCE PAGE. Emits a
 * bundle with REQUEST_STATUS true once the activity is recorded.
 */
public class LimespotLogTask {
    private final Context context;
    private final Bundle params;

    public LimespotLogTask(Context context, Bundle params) {
        this.context = context;
        this.params = params;
    }

    public Observable<Bundle> getObservable() {
        return Observable.create(emitter -> {
            try {
                // The id is loaded into the shared AppConfig field once and reused by later tasks
                // until that field is empty again.
                if (TextUtils.isEmpty(AppConfig.FeatureFlags.contextId)) {
                    AppConfig.FeatureFlags.contextId = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("LIMESPOTAUTHENTICATION", "");
                }
                // The bundle names which of its own keys holds the activity type: log_type_key
                // gives that key, ACTIVTY_LOG when absent, and that key's value becomes
                // ActivityType.
                String logType = params.getString(context.getString(ecommerce.privaza.shopify.R.string.log_type_key), "ACTIVTY_LOG");
                JSONObject activity = new JSONObject();
                activity.put("ActivityType", params.getString(logType, ""));
                activity.put("ItemIdentifier", params.getString("ID", ""));
                activity.put("Source", params.getString("SOURCE PAGE", ""));
                activity.put("UserID", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("limespot_UserID", ""));
                Request request = new Request.Builder()
                        .url(AppConfig.FeatureFlags.apiBaseUrl + "Activities")
                        .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), activity.toString()))
                        .addHeader("X-Personalizer-Context-ID", AppConfig.FeatureFlags.contextId)
                        .build();
                // execute blocks the subscribing thread; on the Android main thread it throws
                // NetworkOnMainThreadException, which arrives through onError. A new client is
                // built for each call.
                Response response = new OkHttpClient().newCall(request).execute();
                if (response.isSuccessful()) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", true);
                    emitter.onNext(bundle);
                    emitter.onComplete();
                } else {
                    emitter.onError(new Throwable(""));
                }
            } catch (Exception e) {
                emitter.onError(e);
            }
        });
    }
}
