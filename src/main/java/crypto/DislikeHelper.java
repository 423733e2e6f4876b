/*
 * Encrypts one byte array with an RSA public key and PKCS#1 v1.5 padding, using a fresh Cipher per
 * call; each JCA failure reaches the caller as a checked exception.
 */
package crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Wraps a session key with the server's RSA public key (RSA/ECB/PKCS1Padding), for
 * CryptoManager.wrapKey.
 */
public class DislikeHelper {

    public static byte[] encrypt(byte[] data, RSAPublicKey key)
            throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // The input must fit one block, at most the key size in bytes minus 11: 245 bytes for a
        // 2048-bit key, or doFinal throws.
        return cipher.doFinal(data);
    }
}
