/*
 * Encrypts and decrypts strings with a symmetric cipher under a text key, and passes ciphertext
 * around as Base64 text. Both methods bring the key to a fixed length, turn it into bytes and
 * build the key spec and cipher from names supplied by StringDecoder, then run a single doFinal.
 * The output of encrypt is meant as the input of decrypt with the same key. Failures are printed
 * and returned as null instead of being thrown.
 */
package app.crypto;

import android.text.TextUtils;

import android.util.Base64;

import app.codec.StringDecoder;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesStringCipher {

  public static String encrypt(String valueToEncrypt, String secureKey) {
    try {
      // A null or empty key prints a message and returns null before any cipher work.
      if (TextUtils.isEmpty(secureKey)) {
        System.out.print(StringDecoder.decode(new byte[]{}, ""));
        return null;
      }

      // Longer keys keep their first 16 characters, so a 20-character key loses its last four.
      // Shorter keys get the decoded pad string appended 16 minus length times, so a 10-character
      // key gets six copies.
      if (secureKey.length() != 16) {
        if (secureKey.length() > 16) {
          secureKey = secureKey.substring(0, 16);
        } else if (secureKey.length() < 16) {
          int padLength = 16 - secureKey.length();
          for (int j = 0; j < padLength; j++) {
            secureKey = secureKey + StringDecoder.decode(new byte[]{}, "");
          }
        }
      }

      byte[] raw = secureKey.getBytes(StringDecoder.decode(new byte[]{}, ""));

      SecretKeySpec skeySpec = new SecretKeySpec(raw, StringDecoder.decode(new byte[]{}, ""));
      Cipher cipher = Cipher.getInstance(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));

      cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
      byte[] encrypted = cipher.doFinal(valueToEncrypt.getBytes(StringDecoder.decode(new byte[]{}, "")));
      // NO_WRAP keeps the Base64 result on one line with no line breaks.
      return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return null;
  }

  public static String decrypt(String encryptedValue, String secureKey) {
    try {
      // decrypt must normalize the key exactly as encrypt does so that both derive the same key
      // bytes.
      if (secureKey.length() != 16) {
        if (secureKey.length() > 16) {
          secureKey = secureKey.substring(0, 16);
        } else if (secureKey.length() < 16) {
          int padLength = 16 - secureKey.length();
          for (int j = 0; j < padLength; j++) {
            secureKey = secureKey + StringDecoder.decode(new byte[]{}, "");
          }
        }
      }

      byte[] raw = secureKey.getBytes(StringDecoder.decode(new byte[]{}, ""));
      SecretKeySpec skeySpec = new SecretKeySpec(raw, StringDecoder.decode(new byte[]{}, ""));
      Cipher cipher = Cipher.getInstance(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
      cipher.init(Cipher.DECRYPT_MODE, skeySpec);
      // DEFAULT decoding also accepts the unwrapped output of encrypt.
      byte[] decodedValue = Base64.decode(encryptedValue, Base64.DEFAULT);

      // A doFinal failure, such as one caused by a wrong key or altered data, prints only the
      // exception text and returns null.
      try {
        byte[] original = cipher.doFinal(decodedValue);
        return new String(original, StringDecoder.decode(new byte[]{}, ""));
      } catch (Exception ex) {
        System.out.println(ex.toString());
        return null;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return null;
  }
}
