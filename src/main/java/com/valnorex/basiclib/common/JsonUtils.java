/*
 * Wraps Gson for the app's loosely typed JSON. Inputs may be raw text or objects already parsed,
 * such as an HttpRspBean's data, and every entry point first turns them into a JsonElement tree.
 * Failures of any kind come back as null, or as the input text when formatting, instead of as
 * exceptions.
 */
package com.valnorex.basiclib.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * JSON conversions. Numbers inside untyped data keep their text, so whole numbers stay whole.
 */
public class JsonUtils {

    /**
     * serializeNulls keeps null fields in trees made from objects, so a null field appears as a
     * JSON null instead of vanishing.
     */
    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER)
            .serializeNulls()
            .create();
    private static final Gson PRETTY = new GsonBuilder().setPrettyPrinting().serializeNulls().create();

    /**
     * Converts JSON text, or data already parsed from JSON, to cls; a JSON array gives a List of
     * cls. Null when the data is null or does not fit.
     */
    @SuppressWarnings("unchecked")
    public static <T> T fromJson(Object data, Class<T> cls) {
        try {
            JsonElement tree = toTree(data);
            if (tree == null || tree.isJsonNull()) return null;
            // Example: the text [{...},{...}] with cls PayEntity gives a List<PayEntity>. Asking
            // for a List or array class skips this step and lets Gson read the array directly.
            if (tree.isJsonArray() && !cls.isArray() && !List.class.isAssignableFrom(cls)) {
                return (T) GSON.fromJson(tree, TypeToken.getParameterized(List.class, cls).getType());
            }
            return GSON.fromJson(tree, cls);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Indents JSON text for reading; other text comes back as it is.
     */
    public static String formatJson(String json) {
        try {
            return PRETTY.toJson(JsonParser.parseString(json));
        } catch (RuntimeException e) {
            return json;
        }
    }

    /**
     * The value under key of a JSON object (text or parsed data) as text; null when missing.
     */
    public static String getString(Object data, String key) {
        try {
            JsonElement tree = toTree(data);
            if (tree == null || !tree.isJsonObject()) return null;
            JsonElement value = tree.getAsJsonObject().get(key);
            if (value == null || value.isJsonNull()) return null;
            // Primitives come back bare, so 5 gives "5" and true gives "true". An object or array
            // under the key comes back as compact JSON text.
            return value.isJsonPrimitive() ? value.getAsString() : value.toString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonElement toTree(Object data) {
        if (data == null) return null;
        // A String is always read as JSON text, never as a plain value; anything else is
        // serialised into a tree first.
        if (data instanceof String) return JsonParser.parseString((String) data);
        return GSON.toJsonTree(data);
    }
}
