/*
 * Pins down how the two ciphers fail under Robolectric. AesStringCipher returns null instead of
 * throwing, whatever the key. KeystoreCrypter's first getInstance fails in static initialization,
 * and later calls get NoClassDefFoundError.
 */
package app.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CiphersTest {

    @Test
    public void aesStringCipherReturnsNull() {
        // key bytes use the hidden charset name: getBytes("") fails before the cipher
        assertNull(AesStringCipher.encrypt("level=3", "0123456789abcdef"));
        assertNull(AesStringCipher.encrypt("level=3", ""));
        // Decryption fails the same way, giving null for base64 input with a short key.
        assertNull(AesStringCipher.decrypt("bGV2ZWw9Mw==", "key"));
    }

    @Test
    public void keystoreCrypterDiesOnHiddenKeyAlias() {
        ExceptionInInitializerError first = assertThrows(ExceptionInInitializerError.class,
                () -> KeystoreCrypter.getInstance(RuntimeEnvironment.getApplication()));
        // KeystoreKeys builds its KeyGenParameterSpec with the hidden alias ""
        assertEquals("keystoreAlias must not be empty", first.getCause().getMessage());
        // After a static initializer fails, the JVM marks the class unusable, so a second call
        // throws NoClassDefFoundError instead of repeating the first error.
        assertThrows(NoClassDefFoundError.class,
                () -> KeystoreCrypter.getInstance(RuntimeEnvironment.getApplication()));
    }
}
