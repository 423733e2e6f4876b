/*
 * Parses the list columns into string collections. Null or empty input gives an empty list and
 * never null.
 */
package com.xiaomi.mecloud.core.util;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The list columns of the rule databases: comma-separated ids or JSON string arrays.
 */
public class ListUtils {
    public static ArrayList<String> splitComma(String value) {
        ArrayList<String> list = new ArrayList<>();
        if (value == null) {
            return list;
        }
        for (String item : value.split(",")) {
            // Blank entries are dropped, so " a, ,b " gives [a, b].
            item = item.trim();
            if (!item.isEmpty()) {
                list.add(item);
            }
        }
        return list;
    }

    /** The strings of a JSON array; IllegalArgumentException when the text isn't one. */
    public static ArrayList<String> parseJsonArray(String value) {
        ArrayList<String> list = new ArrayList<>();
        if (value == null || value.isEmpty()) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(value);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            // The checked JSONException becomes unchecked. Callers need not declare it, but they
            // must expect it for malformed text.
            throw new IllegalArgumentException(e);
        }
        return list;
    }

    /** A JSON array when the text is one, else comma-separated values. */
    public static Collection<String> parseList(String value) {
        // Leading spaces before '[' still select JSON. Text such as "[a" then throws
        // IllegalArgumentException instead of falling back to commas.
        return value != null && value.trim().startsWith("[") ? parseJsonArray(value) : splitComma(value);
    }
}
