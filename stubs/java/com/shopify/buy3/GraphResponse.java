// Stand-in for the Shopify Mobile Buy SDK's GraphResponse: written from this app's calls.
package com.shopify.buy3;

import com.shopify.graphql.support.Error;

import java.util.List;

/** A GraphQL answer: its data (null when absent) and its "errors" entries. */
public final class GraphResponse<T> {
    private final T data;
    private final List<Error> errors;

    GraphResponse(T data, List<Error> errors) {
        this.data = data;
        this.errors = errors;
    }

    public T getData() {
        return data;
    }

    public List<Error> getErrors() {
        return errors;
    }

    public boolean getHasErrors() {
        return !errors.isEmpty();
    }
}
