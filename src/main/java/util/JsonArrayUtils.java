/*
 * Converts a JSONArray into a list of strings.
 */
package util;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** Reads a JSON array of strings. */
public class JsonArrayUtils {

    /** The array's entries as strings, in order; a null array gives an empty list. */
    public static List<String> toStringList(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            // optString gives the text form of numbers or nested values, so the list holds one
            // entry per index and has the array's length.
            list.add(array.optString(i));
        }
        return list;
    }
}
