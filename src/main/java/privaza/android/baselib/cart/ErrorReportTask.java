/*
 * Builds a JSON body from the exception, its stack trace and the caller's values, then posts it
 * asynchronously through one shared HTTP client. Construct the task with everything it needs, then
 * call execute once to send. Both the network outcome and any failure while building the request
 * end in a warning log only, so calling code is never interrupted.
 */
package privaza.android.baselib.cart;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import privaza.android.baselib.R;

/**
 * Reports a caught exception to the app maker: execute() posts it to <api base>error-report in
 * the background. The two values after the exception are sent as given (the callers pass the app
 * id and key, or a category and action). Reporting never throws.
 */
public class ErrorReportTask {
    /**
     * One client shared by all reports, so they reuse its connection pool and threads instead of
     * each building its own.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private final Context context;
    private final Throwable error;
    private final String appId;
    private final String key;
    private final String className;

    public ErrorReportTask(Context context, Throwable error, String appId, String key, String className) {
        this.context = context;
        this.error = error;
        this.appId = appId;
        this.key = key;
        this.className = className;
    }

    public void execute(String... params) {
        try {
            // Comes before the request is built, since the headers below read
            // ApiCredentials.apiKey and ApiCredentials.appId.
            ApiCredentials.load(context);
            JSONObject body = new JSONObject();
            body.put("app_id", appId);
            body.put("key", key);
            body.put("class_name", className);
            // String.valueOf gives the exception's toString text, or "null" when no exception was
            // given.
            body.put("message", String.valueOf(error));
            body.put("stack_trace", Log.getStackTraceString(error));
            body.put("platform", "ANDROID");
            Request request = new Request.Builder()
                    .url(context.getString(R.string.maker_api_base_url) + "error-report")
                    .addHeader("Api-Key", ApiCredentials.apiKey)
                    .addHeader("App-Id", ApiCredentials.appId)
                    .post(RequestBody.create(body.toString(), MediaType.get("application/json")))
                    .build();
            // enqueue returns at once; the callbacks run later on the client's thread, so execute
            // never waits for the network.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.w("ErrorReportTask", "report not sent: " + e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Closing the response releases its connection back to the shared client; the
                    // reply's status and body are not read.
                    response.close();
                }
            });
        } catch (Exception e) {
            // A failure while building the body or request (for example a missing credential
            // header value) is logged and swallowed, keeping the promise that reporting never
            // throws.
            Log.w("ErrorReportTask", "report not sent: " + e);
        }
    }
}
