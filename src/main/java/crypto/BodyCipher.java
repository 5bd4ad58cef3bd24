/*
 * Encrypts and decrypts message bodies with AES, one key per route, looking each key up in one of
 * two JSON maps set by configure. Outgoing bodies use the encryptedKeys map and incoming bodies
 * use the bodyCipherMap map. configure must run first, or every call throws ProtocolException.
 */
package crypto;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import app.crypto.AesStringCipher;
import exception.ProtocolException;

// 按路由加解密消息正文，每个路由的密钥来自握手配置
public class BodyCipher {

    private JSONObject encryptedKeys;
    private JSONObject bodyCipherMap;

    public void configure(JSONObject encryptedKeys, JSONObject bodyCipherMap) {
        this.encryptedKeys = encryptedKeys;
        this.bodyCipherMap = bodyCipherMap;
    }

    public byte[] encrypt(String route, String json) throws ProtocolException {
        String encrypted = AesStringCipher.encrypt(json, keyOf(encryptedKeys, route));
        if (encrypted == null) {
            throw new ProtocolException("cannot encrypt " + route);
        }
        return encrypted.getBytes(StandardCharsets.UTF_8);
    }

    public String decrypt(String route, byte[] body) throws ProtocolException {
        String decrypted = AesStringCipher.decrypt(new String(body, StandardCharsets.UTF_8), keyOf(bodyCipherMap, route));
        if (decrypted == null) {
            throw new ProtocolException("cannot decrypt " + route);
        }
        return decrypted;
    }

    /**
     * Throws when configure has not run or the route has no entry, so a missing key never reaches
     * the cipher.
     */
    private String keyOf(JSONObject keys, String route) throws ProtocolException {
        if (keys == null || !keys.has(route)) {
            throw new ProtocolException("no key for " + route);
        }
        return keys.optString(route);
    }
}
