/*
 * Provides one shared Tink AEAD encryptor whose keyset is kept in shared preferences and wrapped
 * by a master key in the Android keystore. getInstance builds the instance lazily. The constructor
 * registers the AEAD config, makes sure the keystore key exists through KeystoreKeys.ensureKey,
 * and then loads the keyset or creates it. encrypt and decrypt are inverses: UTF-8 text goes in
 * and Base64 ciphertext comes out, with optional associated data that has to match on both sides.
 */
package app.crypto;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import android.util.Base64;

import app.codec.StringDecoder;

import com.google.crypto.tink.aead.AeadConfig;
import com.google.crypto.tink.aead.AeadFactory;
import com.google.crypto.tink.integration.android.AndroidKeysetManager;
import com.google.crypto.tink.Aead;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

//Wrapper for an AEAD primitive whose master key is kept in the keystore
@RequiresApi(api = Build.VERSION_CODES.M)
public class KeystoreCrypter {
  //Singleton operation
  private static KeystoreCrypter instance = null;

  /**
   * Synchronized so that concurrent first calls build only one instance. The Context from the
   * first successful call is the one used, and later calls ignore their argument.
   */
  public synchronized static KeystoreCrypter getInstance(Context context)
      throws GeneralSecurityException, IOException {
    if (instance == null) {
      instance = new KeystoreCrypter(context);
    }
    return instance;
  }

  private static final String keysetName = StringDecoder.decode(new byte[]{}, "");
  private static final String prefName = StringDecoder.decode(new byte[]{}, "");

  private final String packageName;
  private final Aead aead;

  private KeystoreCrypter(Context context) throws GeneralSecurityException, IOException {
    // Registration has to come before AeadFactory.getPrimitive so that the AEAD key types are
    // known.
    AeadConfig.register();

    // packageName is stored here, but the shared preference names below are built from
    // context.getPackageName() directly.
    packageName = context.getPackageName();

    //Load key, or setup key if one isn't already found
    String keyId = KeystoreKeys.ensureKey(KeystoreKeys.keySpec);

    EncryptionSchemes.KeyScheme keyScheme = EncryptionSchemes.KeyScheme.DEFAULT_KEY;

    //Load the keyset kept in shared preferences, or create it under the master key
    aead = AeadFactory.getPrimitive(new AndroidKeysetManager.Builder()
        .withKeyTemplate(EncryptionSchemes.ValueScheme.DEFAULT_VALUE.getKeyTemplate())
        .withSharedPref(context,
            StringDecoder.decode(new byte[]{}, "") + context.getPackageName(),
            StringDecoder.decode(new byte[]{}, "") + context.getPackageName())
        .withMasterKeyUri(StringDecoder.decode(new byte[]{}, "") + keyId).build().getKeysetHandle());
  }

  public String encrypt(String message, String assoc) throws GeneralSecurityException {
    // A null or empty assoc is passed as null, so the two are interchangeable. decrypt has to get
    // equivalent associated data or it throws GeneralSecurityException.
    byte[] res = this.aead.encrypt(message.getBytes(StandardCharsets.UTF_8), TextUtils.isEmpty(assoc) ? null : assoc.getBytes(StandardCharsets.UTF_8));
    return Base64.encodeToString(res, Base64.NO_WRAP);
  }

  public String decrypt(String message, String assoc) throws GeneralSecurityException {
    // DEFAULT Base64 decoding accepts the NO_WRAP output of encrypt.
    byte[] res = aead.decrypt(Base64.decode(message, Base64.DEFAULT),
        TextUtils.isEmpty(assoc) ? null : assoc.getBytes(StandardCharsets.UTF_8));
    // The plaintext bytes are decoded as UTF-8, matching how encrypt encoded them.
    return StandardCharsets.UTF_8.decode(ByteBuffer.wrap(res)).toString();
  }
}
