// Stand-in for the Shopify GraphQL support library's argument writing: written from this app's calls.
package com.shopify.graphql.support;

import java.util.Map;

/** Writes a field's arguments, "(name: value, ...)", and GraphQL values in general. */
public final class Arguments {
    private final StringBuilder text;
    private boolean first = true;

    Arguments(StringBuilder text) {
        this.text = text;
    }

    /** Adds one argument; a null value is left out. */
    public Arguments put(String name, Object value) {
        if (value != null) {
            text.append(first ? '(' : ',').append(name).append(':');
            first = false;
            appendValue(text, value);
        }
        return this;
    }

    void close() {
        if (!first) text.append(')');
    }

    /** Strings and IDs are quoted and escaped, enums bare, lists in brackets, input objects in braces. */
    static void appendValue(StringBuilder out, Object value) {
        if (value instanceof Input) value = ((Input<?>) value).getValue();
        if (value == null) {
            out.append("null");
        } else if (value instanceof CharSequence || value instanceof ID) {
            appendString(out, value.toString());
        } else if (value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else if (value instanceof Enum) {
            out.append(((Enum<?>) value).name());
        } else if (value instanceof Iterable) {
            out.append('[');
            boolean firstItem = true;
            for (Object item : (Iterable<?>) value) {
                if (!firstItem) out.append(',');
                firstItem = false;
                appendValue(out, item);
            }
            out.append(']');
        } else if (value instanceof InputObject) {
            out.append('{');
            boolean firstField = true;
            for (Map.Entry<String, Object> field : ((InputObject) value).fields().entrySet()) {
                if (!firstField) out.append(',');
                firstField = false;
                out.append(field.getKey()).append(':');
                appendValue(out, field.getValue());
            }
            out.append('}');
        } else {
            throw new IllegalArgumentException("not a GraphQL value: " + value.getClass().getName());
        }
    }

    private static void appendString(StringBuilder out, String value) {
        out.append('"');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                case '\b': out.append("\\b"); break;
                case '\f': out.append("\\f"); break;
                default:
                    if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                    else out.append(c);
            }
        }
        out.append('"');
    }
}
