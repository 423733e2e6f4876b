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
            item = item.trim();
            if (!item.isEmpty()) {
                list.add(item);
            }
        }
        return list;
    }

    public static ArrayList<String> parseJsonArray(String value) throws JSONException {
        ArrayList<String> list = new ArrayList<>();
        if (value == null || value.isEmpty()) {
            return list;
        }
        JSONArray array = new JSONArray(value);
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    /** A JSON array when the text is one, else comma-separated values. */
    public static Collection<String> parseList(String value) throws JSONException {
        return value != null && value.trim().startsWith("[") ? parseJsonArray(value) : splitComma(value);
    }
}
