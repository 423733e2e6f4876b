/*
 * decode returns its argument unchanged, null included; decodeToBytes gives the argument's UTF-8
 * bytes, or null for null.
 */
package com.xiaomi.utils;

import java.nio.charset.StandardCharsets;

/**
 * DELIBERATE NON-DECODER. The code hides some of its own literals (property names, hosts, keys)
 * behind these calls. The project's rules forbid decoding them, so nothing here decodes: decode
 * returns its input unchanged and decodeToBytes returns the input's own characters as bytes.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(String s) {
        return s;
    }

    public static byte[] decodeToBytes(String s) {
        // Non-ASCII characters take more than one byte each, so the array can be longer than the
        // string.
        return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
    }
}
