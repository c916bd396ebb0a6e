// Stand-in for the Shopify GraphQL support library's query-builder base: written from this app's calls.
package com.shopify.graphql.support;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * A selection set being written: each builder call appends its field, its arguments and its own
 * selection set to the shared text. A field may be given an alias with withAlias(name); its answer
 * is then kept under "field__name" in AbstractResponse.responseData.
 */
public abstract class Query<T extends Query<T>> {
    protected final StringBuilder _queryBuilder;
    private boolean firstSelection = true;
    private String alias;

    protected Query(StringBuilder queryBuilder) {
        this._queryBuilder = queryBuilder;
    }

    @SuppressWarnings("unchecked")
    public T withAlias(String alias) {
        this.alias = alias;
        return (T) this;
    }

    /** A field without arguments or selection. */
    protected T add(String field) {
        return add(field, null, null);
    }

    /** An object field without arguments. */
    protected T add(String field, Consumer<StringBuilder> selection) {
        return add(field, null, selection);
    }

    /** A field with arguments (null for none) and a selection set (null for a scalar). */
    @SuppressWarnings("unchecked")
    protected T add(String field, Consumer<Arguments> arguments, Consumer<StringBuilder> selection) {
        separate();
        if (alias != null) {
            _queryBuilder.append(field).append("__").append(alias).append(':');
            alias = null;
        }
        _queryBuilder.append(field);
        if (arguments != null) {
            Arguments written = new Arguments(_queryBuilder);
            arguments.accept(written);
            written.close();
        }
        if (selection != null) {
            _queryBuilder.append('{');
            selection.accept(_queryBuilder);
            _queryBuilder.append('}');
        }
        return (T) this;
    }

    /** An inline fragment: "... on Type { }". */
    @SuppressWarnings("unchecked")
    protected T on(String type, Consumer<StringBuilder> selection) {
        separate();
        _queryBuilder.append("... on ").append(type).append('{');
        selection.accept(_queryBuilder);
        _queryBuilder.append('}');
        return (T) this;
    }

    /** Fixed arguments given as name, value, name, value... */
    protected static Consumer<Arguments> args(Object... namesAndValues) {
        return arguments -> {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                arguments.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        };
    }

    /** A selection written by a definition on a new builder of type Q. */
    protected static <Q> Consumer<StringBuilder> sel(Function<StringBuilder, Q> builder, Consumer<Q> definition) {
        return text -> definition.accept(builder.apply(text));
    }

    private void separate() {
        if (!firstSelection) _queryBuilder.append(',');
        firstSelection = false;
    }

    @Override
    public String toString() {
        return _queryBuilder.toString();
    }
}
