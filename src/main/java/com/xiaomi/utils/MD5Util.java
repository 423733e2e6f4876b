/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16-byte digest as 32 lowercase hex
 * characters; any failure, including null input, yields an empty string.
 */
package com.xiaomi.utils;

import com.miui.zeus.logger.MLog;

import java.security.MessageDigest;

/**
 * MD5 Utility for generating MD5 hashes
 */
public class MD5Util {
    private static final String TAG = "MD5Util";
    public static String md5(String input) {
        try {
            MessageDigest md;
            md = MessageDigest.getInstance("MD5");
             md.update(input.getBytes("UTF-8"));
            byte[] digest = md.digest();

            if (digest == null || digest.length <= 0) {
                return "";
            }

            StringBuilder md5Builder = new StringBuilder();
            for (byte b : digest) {
                // %02x pads to two digits, so byte 0x0a becomes "0a", and a negative byte such as
                // -1 prints as "ff" because it is formatted as a byte.
                md5Builder.append(String.format("%02x", b));
            }

            return md5Builder.toString();
        } catch (Exception e) {
            MLog.e(TAG, "stackerror:", e);
        }
        return "";
    }
}
