// Stand-in for the Shopify Mobile Buy SDK's GraphCallResult: written from this app's calls.
package com.shopify.buy3;

/**
 * The outcome of a call: Success when the server gave a GraphQL answer (which may carry errors),
 * Failure when it gave none.
 */
public abstract class GraphCallResult<T> {
    private GraphCallResult() {
    }

    public static final class Success<T> extends GraphCallResult<T> {
        private final GraphResponse<T> response;

        public Success(GraphResponse<T> response) {
            this.response = response;
        }

        public GraphResponse<T> getResponse() {
            return response;
        }
    }

    public static final class Failure<T> extends GraphCallResult<T> {
        private final GraphError error;

        public Failure(GraphError error) {
            this.error = error;
        }

        public GraphError getError() {
            return error;
        }
    }
}
