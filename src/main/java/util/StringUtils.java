/*
 * Maps null to the empty string and returns any other string unchanged.
 */
package util;

/** String helpers for log tags and messages. */
public final class StringUtils {

    private StringUtils() {
    }

    /** The string itself, or "" for null, so it can be logged and formatted safely. */
    public static String normalize(String s) {
        return s == null ? "" : s;
    }
}
