/*
 * Compares two JSON objects by their toString() text: two nulls match, and one null against an
 * object never does.
 */
package util;

import org.json.JSONObject;

/** JSON comparisons for the publish tasks. */
public final class JsonUtils {

    private JsonUtils() {
    }

    /** True when both are null, or both hold the same JSON text. */
    public static boolean isSame(JSONObject a, JSONObject b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.toString().equals(b.toString());
    }
}
