// Stand-in for the Shopify GraphQL support library's ID: written from this app's calls.
package com.shopify.graphql.support;

/** A GraphQL ID such as "gid://shopify/Product/1"; written as a quoted string in queries. */
public final class ID {
    private final String id;

    public ID(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ID && String.valueOf(id).equals(String.valueOf(((ID) other).id));
    }

    @Override
    public int hashCode() {
        return String.valueOf(id).hashCode();
    }
}
