/*
 * Lazily builds one shared holder for the built-in AES key. On first use it takes the decoded
 * value from AesUtil, keeps bytes 0–15 as the key and 16–31 as the IV, and decrypt forwards both
 * to AesUtil.decryptAes. If the value is not exactly 32 bytes, the slice helpers throw and the
 * constructor swallows the exception, leaving key and iv null. Decrypt calls then fail when
 * decryptAes builds its key spec, not at construction.
 */
package com.xiaomi.utils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class KeyHolder {

    private static KeyHolder instance = null;
    private byte[] rawKey;
    private byte[] key;
    private byte[] iv;

    private KeyHolder() {
        if (rawKey == null || rawKey.length == 0) {
            try {
                rawKey = AesUtil.getDecodedKey();
                key = sliceFirstHalf(rawKey);
                iv = sliceSecondHalf(rawKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The outer check skips the lock once the holder exists; the inner check stops two threads
     * that both saw null from each creating one.
     */
    public static KeyHolder getInstance() {
        if (instance == null) {
            synchronized (KeyHolder.class) {
                // Check again inside the lock
                if (instance == null) {
                    instance = new KeyHolder();
                }
            }
        }
        return instance;
    }

    private byte[] sliceSecondHalf(byte[] rawKey) {
        if (rawKey == null || rawKey.length != 32) {
            throw new IllegalArgumentException("");
        }
        return Arrays.copyOfRange(rawKey, 16, rawKey.length);
    }

    private byte[] sliceFirstHalf(byte[] rawKey) {
        if (rawKey == null || rawKey.length != 32) {
            throw new IllegalArgumentException("");
        }
        return Arrays.copyOfRange(rawKey, 0, 16);
    }

    public byte[] decrypt(byte[] encryptedData) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return AesUtil.decryptAes(encryptedData, key, iv);
    }
}
