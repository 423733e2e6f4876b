/*
 * Turns strings or bytes into MD5 or SHA-256 digests and renders them as hex. String input is
 * encoded as UTF-8 first, and each hex-returning method here asks for lowercase digits. A fresh
 * MessageDigest is obtained per call, so the methods share no mutable digest state.
 */
package com.xiaomi.teg.config.device;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {
    private static final char[] HEX_LOWER = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    private static final char[] HEX_UPPER = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * NoSuchAlgorithmException is rethrown unchecked, keeping only its message, so callers need no
     * try block.
     */
    static MessageDigest getMessageDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public static byte[] md5Bytes(String data) {
        // A null string becomes null bytes here, which are then passed on to the digest.
        return md5Bytes(getUtf8Bytes(data, "UTF-8"));
    }

    public static String md5Hex(String data) {
        return toHex(md5Bytes(data), true);
    }

    public static String sha256Hex(String data) {
        return toHex(sha256Bytes(data), true);
    }

    public static byte[] sha256Bytes(String data) {
        return sha256Bytes(getUtf8Bytes(data, "UTF-8"));
    }

    public static String md5Hex(byte[] data) {
        return toHex(md5Bytes(data), true);
    }

    public static byte[] sha256Bytes(byte[] data) {
        return sha256Digest().digest(data);
    }

    public static String sha256Hex(byte[] data) {
        return toHex(sha256Bytes(data), true);
    }

    private static MessageDigest md5Digest() {
        return getMessageDigest("MD5");
    }

    private static MessageDigest sha256Digest() {
        return getMessageDigest("SHA-256");
    }

    public static byte[] md5Bytes(byte[] data) {
        return md5Digest().digest(data);
    }

    public static String toHex(byte[] data, boolean lowerCase) {
        return new String(
                encodeHex(data, lowerCase
                        ? HEX_LOWER
                        : HEX_UPPER
                )
        );
    }

    private static char[] encodeHex(byte[] bytes, char[] HEX_DIGITS) {
        int l = bytes.length;
        // Each byte becomes two characters, so the output is twice the input length.
        char[] out = new char[l << 1];
        int i = 0;
        for(int outIndex = 0; i < l; ++i) {
            // High nibble first, then low nibble: e.g. byte 0xAB masked with 240 gives 0xA0,
            // shifted to 10, which is 'a', then 15 & 0xAB gives 11, which is 'b'. The mask also
            // drops the sign bits of a negative byte before the shift.
            out[outIndex++] = HEX_DIGITS[(240 & bytes[i]) >>> 4];
            out[outIndex++] = HEX_DIGITS[15 & bytes[i]];
        }

        return out;
    }

    private static byte[] getUtf8Bytes(String data, String charsetName) {
        if (data == null) {
            return null;
        }
        try {
            return data.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
