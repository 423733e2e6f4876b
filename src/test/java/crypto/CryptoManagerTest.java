/*
 * Round-trips text through the CryptoManager singleton, then wraps its key with a new 2048-bit RSA
 * public key. Unwrapping with the private key gives 32 bytes: an AES key in bytes 0 to 15 and a
 * CBC IV in bytes 16 to 31. Those bytes alone decrypt the earlier ciphertext with
 * AES/CBC/PKCS5Padding. So the sealed bytes are plain CBC output with no IV prefix.
 */
package crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoManagerTest {

    @Test
    public void roundTripAndTheWrappedKeyDecryptsTheData() throws Exception {
        CryptoManager crypto = CryptoManager.getInstance();
        byte[] plain = "clean 42 files".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = crypto.encrypt(plain);
        // The ciphertext must differ from the input.
        assertFalse(Arrays.equals(plain, sealed));
        assertArrayEquals(plain, crypto.decrypt(sealed));

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        String wrapped = crypto.wrapKey((RSAPublicKey) pair.getPublic());
        // Wrapping for the same public key twice gives the same string.
        assertEquals(wrapped, crypto.wrapKey((RSAPublicKey) pair.getPublic()));

        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        // The wrapped key is Base64 without line breaks, so it is decoded with NO_WRAP before the
        // RSA decryption.
        byte[] master = rsa.doFinal(Base64.decode(wrapped, Base64.NO_WRAP));
        assertEquals(32, master.length);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Splits the 32 master bytes: 0 to 16 become the AES key and 16 to 32 the IV.
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(master, 0, 16), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(master, 16, 32)));
        assertArrayEquals(plain, aes.doFinal(sealed));
    }
}
