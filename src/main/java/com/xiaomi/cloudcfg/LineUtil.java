/*
 * Replaces each escaped line break (a backslash followed by n) with CRLF; null or empty input
 * returns an empty string.
 */
package com.xiaomi.cloudcfg;

public class LineUtil {
    public static String unescapeNewlines(String value) {
        if (value == null || value.length() <= 0) {
            return "";
        }
        return value.replaceAll("\\\\n", "\r\n");
    }
}
