/*
 * Encrypts and decrypts whole byte arrays with AES in CBC mode and PKCS5 padding, and generates
 * random 256-bit keys. The key and IV are passed in on every call, and each call builds its own
 * Cipher, so calls share no state.
 */
package crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    /**
     * Reverses encrypt when given the same key and IV. The data must be a whole number of 16-byte
     * blocks, and a wrong key or damaged data usually ends in BadPaddingException.
     */
    public static byte[] decrypt(byte[] data, byte[] key, byte[] iv)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
        return cipher.doFinal(data);
    }

    /**
     * The key must be 16, 24 or 32 bytes and the IV 16 bytes. Padding always adds 1 to 16 bytes,
     * so 20 input bytes give 32 output bytes and 16 input bytes also give 32.
     */
    public static byte[] encrypt(byte[] data, byte[] key, byte[] iv)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
        return cipher.doFinal(data);
    }

    /**
     * Returns 32 raw key bytes, which CryptoManager splits into two 16-byte halves.
     */
    public static byte[] generateKey() throws NoSuchAlgorithmException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(256);
        return keyGenerator.generateKey().getEncoded();
    }
}
