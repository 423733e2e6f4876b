/*
 * Static helpers that write into caller-supplied arrays at an offset. None of them checks bounds,
 * so an array that is too short throws ArrayIndexOutOfBoundsException.
 */
package com.xiaomi.mecloud.core.util;

/**
 * Byte packing of the clean-cloud packets (big-endian numbers, hex keys, XOR masking).
 */
public class ByteUtils {
    public static void shortToBytesInto(short value, byte[] out, int off) {
        // Writes big-endian, so 0x1234 writes 0x12 and then 0x34.
        out[off] = (byte) (value >> 8);
        out[off + 1] = (byte) value;
    }

    public static void intToBytesInto(int value, byte[] out, int off) {
        out[off] = (byte) (value >> 24);
        out[off + 1] = (byte) (value >> 16);
        out[off + 2] = (byte) (value >> 8);
        out[off + 3] = (byte) value;
    }

    /** Writes up to len bytes parsed from a hex string; false when the text isn't hex. */
    public static boolean hexToBytesInto(String hex, byte[] out, int off, int len) {
        if (hex == null) {
            return false;
        }
        // Only whole character pairs count, so an odd trailing character is ignored. "abc" with
        // len 4 writes one byte and returns true.
        int n = Math.min(len, hex.length() / 2);
        for (int i = 0; i < n; i++) {
            int hi = Character.digit(hex.charAt(i * 2), 16);
            int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
            // Bytes before the bad pair have already been written when false comes back.
            if (hi < 0 || lo < 0) {
                return false;
            }
            out[off + i] = (byte) ((hi << 4) | lo);
        }
        return true;
    }

    public static void xorBytes(byte[] data, int off, int len, byte[] key) {
        if (data == null || key == null || key.length == 0) {
            return;
        }
        for (int i = 0; i < len; i++) {
            // The key repeats every key.length bytes, so applying the same key twice restores the
            // data.
            data[off + i] ^= key[i % key.length];
        }
    }
}
