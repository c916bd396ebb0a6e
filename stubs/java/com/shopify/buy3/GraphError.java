// Stand-in for the Shopify Mobile Buy SDK's GraphError: written from this app's calls.
package com.shopify.buy3;

/** Why a call brought no GraphQL answer: an HTTP status, a network failure or an unreadable body. */
public class GraphError extends Exception {
    /**
     * One class covers every failure here; the SDK's GraphError has subclasses such as HttpError
     * and NetworkError.
     */
    public GraphError(String message, Throwable cause) {
        super(message, cause);
    }
}
