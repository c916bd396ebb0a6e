/*
 * Bridges the callback-based GraphCall to RxJava: the three public entry points differ only in the
 * answer type they fix and all share fromCall. Each branch of the result handler ends in exactly
 * one emitter call.
 */
package ecommerce.plobalapps.shopify.buy3;

import com.shopify.buy3.GraphCall;
import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.GraphResponse;
import com.shopify.buy3.MutationGraphCall;
import com.shopify.buy3.QueryGraphCall;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.AbstractResponse;
import com.shopify.graphql.support.Error;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import kotlin.Unit;

/**
 * Runs a GraphCall as a Single: it emits the answer's data, fails with the answer's GraphQL errors
 * (joined into one message) or with the call's GraphError, and cancels the call when disposed.
 */
public final class GraphClientAdapter {
    private GraphClientAdapter() {
    }

    public static Single<Storefront.QueryRoot> fromQueryCall(QueryGraphCall call) {
        return fromCall(call);
    }

    public static Single<Storefront.QueryRoot> rxGraphQueryCall(QueryGraphCall call) {
        return fromCall(call);
    }

    public static Single<Storefront.Mutation> fromMutationCall(MutationGraphCall call) {
        return fromCall(call);
    }

    private static <T extends AbstractResponse> Single<T> fromCall(GraphCall<T> call) {
        return Single.create(emitter -> {
            // Registered before enqueue so that disposing the Single while the request is in
            // flight cancels it; a result arriving after disposal reaches tryOnError or onSuccess,
            // which drop it instead of reporting.
            emitter.setCancellable(call::cancel);
            call.enqueue(result -> {
                if (result instanceof GraphCallResult.Success) {
                    GraphResponse<T> response = ((GraphCallResult.Success<T>) result).getResponse();
                    if (response.getHasErrors()) {
                        // Every GraphQL error message is kept and joined with a comma, e.g. errors
                        // "A" and "B" give the message "A, B".
                        List<String> messages = new ArrayList<>();
                        for (Error error : response.getErrors()) {
                            messages.add(error.message());
                        }
                        emitter.tryOnError(new RuntimeException(String.join(", ", messages)));
                    } else if (response.getData() == null) {
                        // A success with neither data nor errors still fails, so subscribers never
                        // receive null.
                        emitter.tryOnError(new RuntimeException("empty response"));
                    } else {
                        emitter.onSuccess(response.getData());
                    }
                } else {
                    emitter.tryOnError(((GraphCallResult.Failure<T>) result).getError());
                }
                // The enqueue callback is a Kotlin function type, so the Java lambda must return
                // Unit.INSTANCE.
                return Unit.INSTANCE;
            });
        });
    }
}
