/*
 * Converts byte arrays to lowercase hex text and matches strings against glob-style patterns in
 * which '*' matches any run of characters and '?' matches zero or one character. matchPattern
 * settles the empty cases and passes the rest to the recursive matchWildcard, which walks both
 * strings by index ranges rather than substrings.
 */
package com.fenmevex.security.update;

public class StringUtils {
    private static final String HEX_DIGITS = "0123456789abcdef";

    /**
     * Each byte becomes two characters, high nibble first; masking with 240 drops the sign bits a
     * negative byte gains when widened to int, so byte -91 (0xA5) gives a5. Null returns null and
     * an empty array returns an empty string.
     */
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        int length = bytes.length;
        StringBuilder stringBuilder = new StringBuilder(length * 2);
        for (int i = 0; i < length; i++) {
            stringBuilder.append("0123456789abcdef".charAt((bytes[i] & 240) >>> 4));
            stringBuilder.append("0123456789abcdef".charAt(bytes[i] & 15));
        }
        return stringBuilder.toString();
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() <= 0;
    }

    /**
     * A null or empty string matches only a null or empty pattern, so even "*" does not match an
     * empty string.
     */
    public static boolean matchPattern(String pattern, String str) {
        if (isEmpty(pattern) && isEmpty(str)) {
            return true;
        }
        if (isEmpty(pattern) || isEmpty(str)) {
            return false;
        }
        return matchWildcard(pattern, 0, pattern.length(), str, 0, str.length());
    }

    private static boolean matchWildcard(String pattern, int pi, int pn, String str, int si, int sn) {
        int patternIdx;
        while (si < sn && pi < pn) {
            char ch = pattern.charAt(pi);
            if (ch != '?') {
                if (ch == '*') {
                    // Skips the star and any '*' or '?' right after it, because the star already
                    // covers them; a star that ends the pattern matches whatever text remains.
                    while (true) {
                        pi++;
                        if (pi >= pn) {
                            patternIdx = pi;
                            break;
                        }
                        char closeChar = pattern.charAt(pi);
                        if (!(closeChar == '*' || closeChar == '?')) {
                            patternIdx = pi;
                            break;
                        }
                    }
                    if (patternIdx >= pn) {
                        return true;
                    }
                    // Tries the rest of the pattern at every start position from si onward, so the
                    // star can absorb zero or more characters.
                    for (int i = si; i < sn; i++) {
                        if (matchWildcard(pattern, patternIdx, pn, str, i, sn)) {
                            return true;
                        }
                    }
                    return false;
                } else if (ch != str.charAt(si)) {
                    return false;
                } else {
                    pi++;
                    si++;
                }
            } else {
                // '?' first tries to match nothing and consumes one character only if that fails,
                // so "a?c" matches both "ac" and "abc".
                pi++;
                if (matchWildcard(pattern, pi, pn, str, si, sn)) {
                    return true;
                }
                si++;
            }
        }
        // Text left over means no match; otherwise any pattern left over must consist only of
        // wildcards.
        if (si < sn) {
            return false;
        }
        boolean result = true;
        while (pi < pn) {
            char ch = pattern.charAt(pi);
            if (ch != '*' && ch != '?') {
                result = false;
                break;
            }
            pi++;
        }
        return result;
    }
}
