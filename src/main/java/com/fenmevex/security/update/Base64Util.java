/*
 * Decodes Base64 text through the platform's android.util.Base64.
 */
package com.fenmevex.security.update;

import android.util.Base64;

/** Plain Base64, the format that rule-database rows and config values are stored in. */
public final class Base64Util {

    private Base64Util() {
    }

    /** The bytes that s encodes; throws IllegalArgumentException for bad Base64. */
    public static byte[] decode(String s) {
        // DEFAULT decodes the standard alphabet with '+' and '/', not the URL-safe one.
        return Base64.decode(s, Base64.DEFAULT);
    }
}
