/*
 * Checks CertificateHostnameVerifier using certificates built by okhttp's HeldCertificate, each
 * carrying the given subject alternative names. An IP host must match an IP entry exactly,
 * allSubjectAltNames lists every name, and DNS names are not matched.
 */
package net.ralmero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.cert.X509Certificate;
import java.util.Arrays;

import okhttp3.tls.HeldCertificate;

import org.junit.Test;

public class CertificateHostnameVerifierTest {

    /**
     * HeldCertificate stores an alt name that parses as an IP address as an IP entry and any other
     * as a DNS entry, so one certificate can hold both kinds.
     */
    private static X509Certificate certificate(String... altNames) {
        HeldCertificate.Builder builder = new HeldCertificate.Builder();
        for (String altName : altNames) {
            builder.addSubjectAlternativeName(altName);
        }
        return builder.build().certificate();
    }

    @Test
    public void ipAddressIsCheckedAgainstIpAltNames() {
        X509Certificate cert = certificate("127.0.0.1", "game.example.com");

        assertTrue(CertificateHostnameVerifier.INSTANCE.verify("127.0.0.1", cert));
        // A neighbouring address that is not among the entries is refused.
        assertFalse(CertificateHostnameVerifier.INSTANCE.verify("127.0.0.2", cert));
        // IP and DNS entries come back together, in the order they were added.
        assertEquals(Arrays.asList("127.0.0.1", "game.example.com"), CertificateHostnameVerifier.allSubjectAltNames(cert));
    }

    @Test
    public void dnsNamesAreRefusedByTheHiddenPrefixCheck() {
        // verifyHostname refuses any name that startsWith(""), i.e. every name: the hidden strings stop DNS matching
        X509Certificate cert = certificate("game.example.com");

        assertFalse(CertificateHostnameVerifier.INSTANCE.verify("game.example.com", cert));
        assertFalse(CertificateHostnameVerifier.INSTANCE.verifyHostname("game.example.com", "game.example.com"));
    }
}
