// Stand-in for the Shopify GraphQL support library's Input: written from this app's calls.
package com.shopify.graphql.support;

/** A value given to an optional input field; Input.value(null) sends an explicit null. */
public final class Input<T> {
    private final T value;

    private Input(T value) {
        this.value = value;
    }

    public static <T> Input<T> value(T value) {
        return new Input<>(value);
    }

    public T getValue() {
        return value;
    }
}
