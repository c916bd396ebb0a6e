/*
 * Fails fast on bad arguments with the given message, and maps lists without ever returning null.
 */
package ecommerce.privaza.shopify.buy3.mapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

/** Argument checks and list mapping shared by the Storefront calls and mappers. */
public final class Preconditions {
    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference, String errorMessage) {
        if (reference == null) {
            // Throws instead of returning, so callers can use the returned reference without a
            // null check.
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }

    public static String checkNotEmpty(String value, String errorMessage) {
        // Null and the empty string fail; a string of spaces passes.
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(errorMessage);
        }
        return value;
    }

    public static <T extends Collection<?>> T checkNotEmpty(T collection, String errorMessage) {
        if (collection == null || collection.isEmpty()) {
            throw new IllegalArgumentException(errorMessage);
        }
        return collection;
    }

    /** The items mapped one by one, in order; null maps to an empty list. */
    public static <T, R> List<R> mapItems(List<T> items, Function<T, R> mapper) {
        List<R> mapped = new ArrayList<>();
        if (items != null) {
            for (T item : items) {
                // Each result is added as returned, nulls included; an exception from the mapper
                // stops the mapping and propagates.
                mapped.add(mapper.apply(item));
            }
        }
        return mapped;
    }
}
