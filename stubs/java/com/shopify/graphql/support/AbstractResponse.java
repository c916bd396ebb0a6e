// Stand-in for the Shopify GraphQL support library's response base: written from this app's calls.
package com.shopify.graphql.support;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A typed object of a GraphQL answer. Each answer key (the field name, or "field__alias") maps to
 * its parsed value in responseData. A value's type is the return type of the class's getter for
 * the field (getTitle for "title"): String, ID, Boolean, Integer, Double, joda DateTime, an enum
 * (unknown names become UNKNOWN_VALUE), a list, or another response type. An interface type is
 * resolved by the object's __typename to the nested class of that name in the interface's
 * enclosing class, or to its nested class "Unknown".
 */
public abstract class AbstractResponse {
    public final HashMap<String, Object> responseData = new HashMap<>();

    public String getGraphQlTypeName() {
        Object typeName = responseData.get("__typename");
        return typeName != null ? typeName.toString() : getClass().getSimpleName();
    }

    @SuppressWarnings("unchecked")
    protected <V> V get(String field) {
        // This stub reads only responseData, while the library's get first checks optimisticData,
        // which this stub lacks.
        return (V) responseData.get(field);
    }

    /** Parses a JSON object into a new instance of the given response class or interface. */
    public static <R> R parse(Class<R> type, JsonObject json) {
        Class<?> concrete = type;
        if (type.isInterface()) {
            JsonElement typeName = json.get("__typename");
            concrete = nested(type, typeName == null || typeName.isJsonNull() ? "Unknown" : typeName.getAsString());
            if (concrete == null || !type.isAssignableFrom(concrete)) concrete = nested(type, "Unknown");
        }
        try {
            AbstractResponse response = (AbstractResponse) concrete.getDeclaredConstructor().newInstance();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                String key = entry.getKey();
                int aliasAt = key.indexOf("__", 1);
                Type valueType = response.fieldType(aliasAt > 0 ? key.substring(0, aliasAt) : key);
                response.responseData.put(key, value(valueType, entry.getValue()));
            }
            return type.cast(response);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + concrete.getName(), e);
        }
    }

    /**
     * A key with no matching getter is kept here as a plain string or list, whereas the generated
     * library classes throw SchemaViolationError on an unknown field.
     */
    private Type fieldType(String field) {
        if (field.startsWith("__")) return String.class;
        try {
            Method getter = getClass().getMethod("get" + Character.toUpperCase(field.charAt(0)) + field.substring(1));
            return getter.getGenericReturnType();
        } catch (NoSuchMethodException e) {
            return Object.class;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object value(Type type, JsonElement json) {
        if (json == null || json.isJsonNull()) return null;
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (json.isJsonArray()) {
            Type item = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            ArrayList<Object> list = new ArrayList<>();
            for (JsonElement element : (JsonArray) json) list.add(value(item, element));
            return list;
        }
        if (AbstractResponse.class.isAssignableFrom(raw) || raw.isInterface()) return parse(raw, json.getAsJsonObject());
        if (!json.isJsonPrimitive()) return json.toString();
        if (raw == ID.class) return new ID(json.getAsString());
        if (raw == Boolean.class) return json.getAsBoolean();
        if (raw == Integer.class) return json.getAsInt();
        if (raw == Double.class) return json.getAsDouble();
        if (raw == DateTime.class) return ISODateTimeFormat.dateTimeParser().withOffsetParsed().parseDateTime(json.getAsString());
        if (raw.isEnum()) {
            try {
                return Enum.valueOf((Class<Enum>) raw, json.getAsString());
            } catch (IllegalArgumentException e) {
                return Enum.valueOf((Class<Enum>) raw, "UNKNOWN_VALUE");
            }
        }
        return json.getAsString();
    }

    private static Class<?> nested(Class<?> type, String name) {
        try {
            return Class.forName(type.getEnclosingClass().getName() + "$" + name, true, type.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
