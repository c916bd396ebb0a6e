// Stand-in for the Shopify Mobile Buy SDK's GraphCall: written from this app's calls.
package com.shopify.buy3;

import android.os.Handler;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.shopify.graphql.support.AbstractResponse;
import com.shopify.graphql.support.Error;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One HTTP request of a query or mutation. enqueue sends it off the main thread and hands the
 * result to the callback on the given Handler, or on the request's own thread when there is none. A
 * cancelled call stops its request and calls back no more.
 */
public abstract class GraphCall<T extends AbstractResponse> {
    private final Call httpCall;
    private final Class<T> dataType;
    private volatile boolean canceled;

    GraphCall(Call httpCall, Class<T> dataType) {
        this.httpCall = httpCall;
        this.dataType = dataType;
    }

    public GraphCall<T> enqueue(Function1<? super GraphCallResult<T>, Unit> callback) {
        return enqueue(null, callback);
    }

    public GraphCall<T> enqueue(Handler callbackHandler, Function1<? super GraphCallResult<T>, Unit> callback) {
        Handler handler = callbackHandler;
        httpCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(new GraphCallResult.Failure<>(new GraphError("Network failure: " + e.getMessage(), e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                GraphCallResult<T> result;
                try (ResponseBody body = response.body()) {
                    result = toResult(response.code(), body != null ? body.string() : "");
                } catch (IOException e) {
                    result = new GraphCallResult.Failure<>(new GraphError("Network failure: " + e.getMessage(), e));
                }
                deliver(result);
            }

            private void deliver(GraphCallResult<T> result) {
                Runnable delivery = () -> {
                    if (!canceled) callback.invoke(result);
                };
                if (handler != null) handler.post(delivery); else delivery.run();
            }
        });
        return this;
    }

    /**
     * Only cancel and enqueue are given here; the SDK's GraphCall also offers execute, clone and
     * isCanceled.
     */
    public void cancel() {
        canceled = true;
        httpCall.cancel();
    }

    /** Any GraphQL answer (data, errors or both) is a Success; anything else a Failure. */
    private GraphCallResult<T> toResult(int status, String body) {
        if (status < 200 || status > 299) {
            return new GraphCallResult.Failure<>(new GraphError("HTTP " + status + ": " + body, null));
        }
        try {
            JsonObject answer = JsonParser.parseString(body).getAsJsonObject();
            JsonElement data = answer.get("data");
            JsonElement errorList = answer.get("errors");
            List<Error> errors = new ArrayList<>();
            if (errorList != null && errorList.isJsonArray()) {
                for (JsonElement error : errorList.getAsJsonArray()) {
                    JsonElement message = error.getAsJsonObject().get("message");
                    errors.add(new Error(message != null && !message.isJsonNull() ? message.getAsString() : ""));
                }
            }
            if ((data == null || data.isJsonNull()) && errors.isEmpty()) {
                return new GraphCallResult.Failure<>(new GraphError("Answer has neither data nor errors: " + body, null));
            }
            T parsed = data == null || data.isJsonNull() ? null : AbstractResponse.parse(dataType, data.getAsJsonObject());
            return new GraphCallResult.Success<>(new GraphResponse<>(parsed, errors));
        } catch (RuntimeException e) {
            return new GraphCallResult.Failure<>(new GraphError("Unreadable answer: " + e.getMessage(), e));
        }
    }
}
