/*
 * Hashes text into MD5 hex keys and converts blob bytes to and from UTF-8 text. splitPath and
 * hashParts work as a pair: a path becomes at most three parts, and each part is lower-cased and
 * hashed into its own key.
 */
package com.xiaomi.mecloud.core.util;

import com.xiaomi.util.Md5Util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * MD5 keys of the clean-cloud rules (lower-case hex) and the text stored in their blob columns.
 */
public class DigestUtils {
    /** A new MD5 digest, or null when the platform has none. */
    public static MessageDigest getDigest() {
        try {
            // Every Java platform is required to provide MD5, so the null branch is not expected
            // in practice.
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static String digestString(MessageDigest md, String s) {
        if (md == null || s == null) {
            return null;
        }
        // The digest is reset first so that leftover input from an earlier use can't change the
        // key. The same instance can then be reused call after call.
        md.reset();
        return Md5Util.toHex(md.digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    /** A path's key: the digest of the path as given. */
    public static String digestPath(MessageDigest md, String path) {
        return digestString(md, path);
    }

    public static String digest(String s) {
        // Gets a fresh digest on every call, so nothing is shared between callers.
        return digestString(getDigest(), s);
    }

    public static String encode(String s) {
        return digest(s);
    }

    /** The hex of the text's bytes, for an x'..' literal that matches a blob holding the text. */
    public static String encodeHex(String s) {
        // "ab" gives its UTF-8 bytes 0x61 0x62, written as "6162".
        return s == null ? null : Md5Util.toHex(s.getBytes(StandardCharsets.UTF_8));
    }

    /** The text stored in a blob. */
    public static String decodeToString(byte[] blob) {
        return blob == null ? null : new String(blob, StandardCharsets.UTF_8);
    }

    /**
     * Splits a relative path into its first folder, its second folder and the rest ("a/b/c/d" gives
     * {"a", "b", "c/d"}), as many parts as it has; null for an empty path.
     */
    public static String[] splitPath(String path) {
        if (path == null) {
            return null;
        }
        // Leading and trailing slashes are stripped first. "/a/b/" gives {"a", "b"}, and "///"
        // ends empty and gives null.
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        if (path.isEmpty()) {
            return null;
        }
        // Inner empty parts are kept, so "a//b" gives {"a", "", "b"}.
        return path.split("/", 3);
    }

    /** The digests of the parts, each taken in lower case as storage paths ignore case. */
    public static String[] hashParts(MessageDigest md, String[] parts) {
        if (md == null || parts == null) {
            return null;
        }
        String[] keys = new String[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // A null part throws NullPointerException. Locale.ROOT keeps the lower-casing the same
            // whatever the device language is.
            keys[i] = digestString(md, parts[i].toLowerCase(Locale.ROOT));
        }
        return keys;
    }
}
