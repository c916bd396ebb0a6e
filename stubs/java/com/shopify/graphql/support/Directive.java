// Stand-in for the Shopify GraphQL support library's Directive: written from this app's calls.
package com.shopify.graphql.support;

/** An operation directive such as @inContext(country: US), written after "query" or "mutation". */
public abstract class Directive {
    private final String name;

    protected Directive(String name) {
        this.name = name;
    }

    /** Puts the directive's arguments; null values are left out. */
    protected abstract void putArguments(Arguments arguments);

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("@").append(name);
        Arguments arguments = new Arguments(text);
        putArguments(arguments);
        arguments.close();
        return text.toString();
    }
}
