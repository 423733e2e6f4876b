/*
 * Computes MD5 digests of files, streams, byte arrays and strings, returned as lowercase hex text,
 * or null when hashing fails. encodePath hashes each segment of a path separately, after
 * lowercasing it and appending the salt, and joins the hashes with "+". saltedMd5 salts a whole
 * string. Every digest passes through toHex for its text form.
 */
package com.xiaomi.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Util {
    private static final char[] SALT;

    static {
        SALT = new char[]{'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R'};
    }

    public static String fileMd5(File file) {
        // Only regular files are hashed; directories and missing paths give null.
        if (!file.isFile()) {
            return null;
        }
        byte[] buffer = new byte[1024];
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(file);
            int len = 0;
            // Reads in 1024-byte blocks, so a large file never sits whole in memory.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            return null;
        }
        return Md5Util.toHex(digest.digest());
    }

    public static String stringMd5(String str) {
        MessageDigest digest = null;

        try {
            digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset. A null str throws inside the try and
            // returns null.
            digest.update(str.getBytes());
        } catch (Exception e) {
            return null;
        }
        return Md5Util.toHex(digest.digest());
    }

    public static String encodePath(String str) {
        // Only one leading "/" is removed.
        if (str.startsWith("/")) {
            str = str.substring(1);
        }
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        String[] parts = str.split("/");
        StringBuilder builder = new StringBuilder();
        int i = 0;
        while (i < parts.length) {
            // Lowercasing makes "DCIM" and "dcim" hash alike. "a//b" splits to [a, , b] and gives
            // hash(a) + "++" + hash(b), because an empty segment adds only its separator. A
            // trailing "/" adds nothing, since split drops trailing empties.
            if (!TextUtils.isEmpty(parts[i])) {
                builder.append(Md5Util.stringMd5(parts[i].toLowerCase() + Md5Util.getSalt()));
            }
            if (i != parts.length - 1) {
                builder.append('+');
            }
            ++i;
        }
        return builder.toString();
    }

    public static String saltedMd5(String str) {
        if (str == null) {
            return null;
        }
        return Md5Util.stringMd5(str + Md5Util.getSalt());
    }

    /**
     * Rebuilds the salt string from SALT on each call.
     */
    public static String getSalt() {
        StringBuilder builder = new StringBuilder();
        char[] arraychar = SALT;
        for (char c : arraychar) {
            builder.append(c);
        }
        return builder.toString();
    }

    public static String toHex(byte[] bArray) {
        if (bArray == null) {
            return null;
        }
        int length = bArray.length;
        StringBuilder sb = new StringBuilder(length * 2);
        for (int i = 0; i < length; ++i) {
            // The high nibble comes first, then the low: byte 0x3F gives "3f". Masking before the
            // shift keeps negative bytes right, so -1 gives "ff".
            sb.append("0123456789abcdef".charAt((0xF0 & bArray[i]) >>> 4));
            sb.append("0123456789abcdef".charAt(bArray[i] & 0xF));
        }
        return sb.toString();
    }

    public static String streamMd5(InputStream stream) {
        if (stream == null) {
            return null;
        }
        byte[] buffer = new byte[1024];
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            int len = 0;
            while ((len = stream.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            // A fully read stream is closed here, so callers must not reuse it.
            stream.close();
        } catch (Exception e) {
            return null;
        }
        return Md5Util.toHex(digest.digest());
    }

    public static String bytesMd5(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        MessageDigest digest = null;

        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(bytes);
        } catch (Exception e) {
            return null;
        }
        return Md5Util.toHex(digest.digest());
    }
}
