/*
 * Creates and looks up a 256-bit encrypt/decrypt key in a keystore provider. The provider name,
 * the aliases, the block mode and the padding all come from StringDecoder. The static initializer
 * fills these fields and builds keySpec, which KeystoreCrypter passes to ensureKey. ensureKey
 * validates the spec, checks for the alias in a freshly loaded keystore and generates a key only
 * when the alias is absent, so repeated calls reuse the same stored key.
 */
package app.crypto;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import app.codec.StringDecoder;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.KeyGenerator;

/**
 * Helper for generating and looking up keystore keys
 */
@RequiresApi(api = Build.VERSION_CODES.M)
final public class KeystoreKeys {
  private static String keystoreProvider = "";
  static String keyAlias = "";
  /**
   * Required key size in bits
   */
  final private static int keySize = 256;
  final static String defaultAlias;

  static {
    // keystoreProvider has to be set before containsAlias or generateKey runs, because both look
    // up the keystore by this name.
    keystoreProvider = StringDecoder.decode(new byte[]{}, "");
    defaultAlias = StringDecoder.decode(new byte[]{}, "");
    keyAlias = StringDecoder.decode(new byte[]{}, "");
    // keySpec is final and declared below, so this block is its single assignment, and buildSpec
    // relies on keySize already being initialized.
    keySpec = buildSpec(StringDecoder.decode(new byte[]{}, ""));
  }
  /** Key spec of the master key. */
  @NonNull
  public static final KeyGenParameterSpec keySpec;

  @NonNull
  private static KeyGenParameterSpec buildSpec(@NonNull String alias) {
    // The purpose is the combined encrypt and decrypt bits, which is exactly the value
    // validateSpec demands.
    return new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
        .setBlockModes(StringDecoder.decode(new byte[]{}, ""))
        .setEncryptionPaddings(StringDecoder.decode(new byte[]{}, ""))
        .setKeySize(keySize)
        .build();
  }

  /** Returns a key spec for the default alias. */
  @NonNull
  private static KeyGenParameterSpec defaultSpec() {
    // Builds a spec for the keyAlias field, not for defaultAlias.
    return KeystoreKeys.buildSpec(keyAlias);
  }

  /**
   * Returns the keystore alias of the key with the configuration from keyGenSpec,
   * first generating it if needed.
   */
  @NonNull public static String ensureKey(@NonNull KeyGenParameterSpec keyGenSpec)
      throws GeneralSecurityException, IOException {
    // An unacceptable spec throws IllegalArgumentException before the keystore is touched.
    validateSpec(keyGenSpec);

    // Only the alias is checked, so an existing key is reused even if the spec's other settings
    // differ from the ones it was created with.
    if (!containsAlias(keyGenSpec.getKeystoreAlias())) {
      generateKey(keyGenSpec);
    }
    return keyGenSpec.getKeystoreAlias();
  }

  private static void validateSpec(KeyGenParameterSpec spec) {
    // The size must equal keySize, so a 128-bit spec is rejected.
    if (spec.getKeySize() != keySize) {
      throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, "")
          + spec.getKeySize() + StringDecoder.decode(new byte[]{}, ""));
    }
    if (spec.getBlockModes().equals(new String[]{StringDecoder.decode(new byte[]{}, "")})) {
      throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, "")
          + Arrays.toString(spec.getBlockModes()));
    }
    // The purposes must be exactly encrypt plus decrypt, so an encrypt-only spec fails here.
    if (spec.getPurposes() != (KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)) {
      throw new IllegalArgumentException(
          StringDecoder.decode(new byte[]{}, "") + spec.getPurposes());
    }
    if (spec.getEncryptionPaddings().equals(new String[]{StringDecoder.decode(new byte[]{}, "")})) {
      throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, "")
          + Arrays.toString(spec.getEncryptionPaddings()));
    }
  }

  private static void generateKey(@NonNull KeyGenParameterSpec spec)
      throws GeneralSecurityException {
    KeyGenerator keygen =
        KeyGenerator.getInstance(StringDecoder.decode(new byte[]{}, ""), keystoreProvider);
    // The spec carries the alias, so generateKey stores the new key under that alias in the
    // provider, and its return value is not needed.
    keygen.init(spec);
    keygen.generateKey();
  }

  /** Returns whether a key with the keyAlias is available. */
  private static boolean containsAlias(@NonNull String keyAlias)
      throws GeneralSecurityException, IOException {
    KeyStore keyStore = KeyStore.getInstance(keystoreProvider);
    // A provider-backed keystore has to be loaded with null before it can be queried.
    keyStore.load(null);
    return keyStore.containsAlias(keyAlias);
  }
}
