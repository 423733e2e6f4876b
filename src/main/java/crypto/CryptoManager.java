/*
 * Keeps one shared, randomly generated 32-byte master key, made lazily through getInstance and
 * fixed from then on. Its first 16 bytes serve as the AES key and its last 16 as the IV for every
 * encrypt and decrypt, which both delegate to AesCipher. wrapKey passes the whole master key with
 * an RSA public key to DislikeHelper.encrypt and caches the Base64 text per public key.
 */
package crypto;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class CryptoManager {


    private byte[] iv;
    private byte[] aesKey;
    private byte[] masterKey;
    private static CryptoManager instance;
    /**
     * Random UUID text with its four dashes removed, which leaves 32 hex characters; it is made
     * together with the master key.
     */
    private String uuid;
    // Cache of the encoded wrapped master key per public key
    private ConcurrentHashMap<RSAPublicKey, String> keyCache = new ConcurrentHashMap<>();

    /**
     * On a new instance masterKey is always null, so a key is always generated. If generation
     * throws, the trace is printed and every field stays null.
     */
    private CryptoManager() {
        if (masterKey == null || masterKey.length == 0) {
            try {
                masterKey = AesCipher.generateKey();
                uuid = UUID.randomUUID().toString().replace("-", "");
                // The 32-byte master key is split into the AES key and the IV
                aesKey = firstHalf(masterKey);
                iv = secondHalf(masterKey);
            }catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Copies bytes 16 to 31; a null array or any length other than 32 is rejected.
     */
    private byte[] secondHalf(byte[] original) {
        if (original == null || original.length != 32)
            throw new IllegalArgumentException("");
        return Arrays.copyOfRange(original, 16, original.length);
    }

    /**
     * Copies bytes 0 to 15 under the same 32-byte rule as secondHalf.
     */
    private byte[] firstHalf(byte[] original) {
        if (original == null || original.length != 32)
            throw new IllegalArgumentException("");
        return Arrays.copyOfRange(original, 0, 16);
    }

    //double checked locking
    public static CryptoManager getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from building two instances with different keys.
        if (instance == null) {
            synchronized (CryptoManager.class) {
                if (instance == null) {
                    instance = new CryptoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only data produced by encrypt on this same instance decrypts, because the key and IV are
     * generated per instance.
     */
    public byte[] decrypt(byte[] data)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return AesCipher.decrypt(data, aesKey, iv);

    }

    public byte[] encrypt(byte[] data)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return AesCipher.encrypt(data, aesKey, iv);
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * The first call for a public key wraps the master key, Base64-encodes it without line breaks
     * and stores the text. Later calls with an equal key return that stored string.
     */
    public String wrapKey(final RSAPublicKey key)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        if (!keyCache.containsKey(key)) {
            byte[] encryptedKey = DislikeHelper.encrypt(masterKey, key);
            keyCache.put(key, Base64.encodeToString(encryptedKey, Base64.NO_WRAP));
        }
        return keyCache.get(key);
    }
}
