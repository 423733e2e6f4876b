/*
 * Recovers a built-in key from an encoded constant and decrypts byte arrays with AES in CBC mode
 * with PKCS5 padding. getDecodedKey decodes the constant through StringDecoder, rotates each byte
 * through ByteRotator, and converts the result through a UTF-8 string into ASCII bytes; KeyHolder
 * splits that output into the key and IV passed to decryptAes.
 */
package com.xiaomi.utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    /**
     * The key length selects the AES variant and the IV must be 16 bytes; a wrong key, IV or
     * padding comes back as one of the declared checked exceptions, never as a null result.
     */
    public static byte[] decryptAes(byte[] msgBytes, byte[] keyBytes, byte[] ivBytes) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec iv = new IvParameterSpec(ivBytes);

        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, key, iv);

        return aes.doFinal(msgBytes);
    }

    public static byte[] getDecodedKey() {
        // Stays empty if the charset conversion fails, which KeyHolder's 32-byte length check then
        // rejects.
        byte[] keyBytes = new byte[0];
        try {
            byte[] encryptedKey = StringDecoder.decodeToBytes("El7bFMyPlk1UW1zPyFlbiU1dEF3aWg0ezQ7MChxS3k8=");
            Integer offset = Integer.valueOf("7");
            // each decoded byte is rotated left by (offset - 5) bits to recover the key
            keyBytes = new String(ByteRotator.rotateBytes(encryptedKey, offset.intValue() - 5), "UTF8").getBytes("ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return keyBytes;
    }
}
