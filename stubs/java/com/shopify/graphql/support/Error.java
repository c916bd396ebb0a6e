// Stand-in for the Shopify GraphQL support library's Error: written from this app's calls.
package com.shopify.graphql.support;

/** One entry of the "errors" list of a GraphQL answer. */
public class Error {
    private final String message;

    public Error(String message) {
        this.message = message;
    }

    public String message() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
