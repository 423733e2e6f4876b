/*
 * Bit-rotates each byte left into a new array of the same length; AesUtil uses it to restore its
 * key.
 */
package com.xiaomi.utils;

public class ByteRotator {

    // Rotates the bits of a byte left by the given offset
    public static byte rotateByte(byte b, int offset) {
        // Masking drops sign extension: 0x81 rotated by 2 gives 0x204 | 0x02 = 0x206, and the cast
        // keeps 0x06.
        int unsigned = b & 0xFF;
        return (byte) ((unsigned << offset) | (unsigned >>> (8 - offset)));
    }

    public static byte[] rotateBytes(byte[] input, int offset) {
        byte[] output = new byte[input.length];
        for (int i = 0; i < input.length; i++) {
            output[i] = rotateByte(input[i], offset);
        }
        return output;
    }
}
