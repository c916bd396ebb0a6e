// Stand-in for the Shopify GraphQL support library's input-type base: written from this app's calls.
package com.shopify.graphql.support;

import java.util.LinkedHashMap;

/** An input object: the fields that were set, in order; a field set to null is sent as null. */
public abstract class InputObject {
    private final LinkedHashMap<String, Object> fields = new LinkedHashMap<>();

    /** Sets a field and returns this input, for the fluent setters. */
    @SuppressWarnings("unchecked")
    protected <I> I with(String name, Object value) {
        fields.put(name, value instanceof Input ? ((Input<?>) value).getValue() : value);
        return (I) this;
    }

    @SuppressWarnings("unchecked")
    protected <V> V get(String name) {
        return (V) fields.get(name);
    }

    LinkedHashMap<String, Object> fields() {
        return fields;
    }
}
