/*
 * Names the Tink key templates used for encryption. The one value scheme maps to the AES256_GCM
 * template name; the key scheme has a single constant with no template attached.
 */
package app.crypto;

import com.google.crypto.tink.KeyTemplate;
import com.google.crypto.tink.KeyTemplates;

import java.security.GeneralSecurityException;

// 加密方案：值用 AES-256-GCM
public class EncryptionSchemes {

    public enum KeyScheme {
        DEFAULT_KEY
    }

    public enum ValueScheme {
        DEFAULT_VALUE("AES256_GCM");

        private final String templateName;

        ValueScheme(String templateName) {
            this.templateName = templateName;
        }

        /**
         * KeyTemplates.get looks the name up among registered templates and throws
         * GeneralSecurityException if it is absent.
         */
        public KeyTemplate getKeyTemplate() throws GeneralSecurityException {
            return KeyTemplates.get(templateName);
        }
    }
}
