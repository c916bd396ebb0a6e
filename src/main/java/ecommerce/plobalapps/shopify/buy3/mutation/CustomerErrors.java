/*
 * Shared by the customer mutations and CustomerQuery.fetch: failed handles the outer result,
 * refused the payload's user errors, and model builds the ResponseModel both report with. Each
 * reporting method returns true, so callers stop at the first failure.
 */
package ecommerce.plobalapps.shopify.buy3.mutation;

import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.GraphResponse;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.buy3.callback.Callbacks.ResultCallback;

import java.util.List;

import privaza.android.baselib.model.ResponseModel;

/**
 * Hands a failed customer call to its ResultCallback: the shop's message and, for a refused
 * request, its error code (UNIDENTIFIED_CUSTOMER, TAKEN, ...), by which the screen picks its next
 * step.
 */
final class CustomerErrors {
    private CustomerErrors() {
    }

    /** True when the call failed or the answer carries GraphQL errors; the callback has then been told. */
    static boolean failed(GraphCallResult<?> result, ResultCallback<?> callback) {
        if (result instanceof GraphCallResult.Failure) {
            Throwable error = ((GraphCallResult.Failure<?>) result).getError();
            // A call failure keeps its own Throwable and gets a null code, unlike a refusal.
            callback.onFailure(error, model(error.getMessage(), null));
            return true;
        }
        GraphResponse<?> response = ((GraphCallResult.Success<?>) result).getResponse();
        if (response.getHasErrors() || response.getData() == null) {
            // Only the first GraphQL error counts; no data with no errors gives an empty message.
            String message = response.getErrors().isEmpty() ? "" : response.getErrors().get(0).message();
            callback.onFailure(new Throwable(message), model(message, null));
            return true;
        }
        return false;
    }

    /** True when the shop refused the request; the callback has then been told the first error. */
    static boolean refused(List<Storefront.UserError> errors, ResultCallback<?> callback) {
        if (errors == null || errors.isEmpty()) return false;
        Storefront.UserError error = errors.get(0);
        // Only the first user error is reported; its code enum's name goes into the model, e.g.
        // TAKEN, or null when the shop sent no code.
        callback.onFailure(new Throwable(error.getMessage()), model(error.getMessage(), error.getCode() == null ? null : error.getCode().name()));
        return true;
    }

    static ResponseModel model(String message, String code) {
        ResponseModel model = new ResponseModel();
        model.setResponse(message);
        model.setResponseCodeString(code);
        return model;
    }
}
