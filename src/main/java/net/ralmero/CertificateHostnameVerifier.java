/*
 * Checks that a TLS peer certificate covers the requested host using only its subject alternative
 * names. An IP-literal host must equal an IP-address entry, ignoring case; any other host is
 * lowercased and matched against each DNS-name entry by verifyHostname, which allows one leading
 * wildcard covering a single label. The type codes 2 and 7 are the X.509 GeneralName tags for DNS
 * names and IP addresses.
 */
package net.ralmero;

import app.codec.StringDecoder;
import okhttp3.internal.Util;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

public final class CertificateHostnameVerifier implements HostnameVerifier {
  private static final int DNS_NAME_TYPE = 2;
  private static final int IP_ADDRESS_TYPE = 7;

  public static final CertificateHostnameVerifier INSTANCE = new CertificateHostnameVerifier();

  private CertificateHostnameVerifier() {
  }

  @Override
  public boolean verify(String host, SSLSession session) {
    try {
      Certificate[] certificates = session.getPeerCertificates();
      // Only the leaf certificate, first in the peer chain, is checked; an SSLException, such as
      // an unverified peer, yields false.
      return verify(host, (X509Certificate) certificates[0]);
    } catch (SSLException e) {
      return false;
    }
  }

  public boolean verify(String host, X509Certificate certificate) {
    return Util.verifyAsIpAddress(host)
        ? verifyIpAddress(host, certificate)
        : verifyDnsName(host, certificate);
  }

  private boolean verifyIpAddress(String ipAddress, X509Certificate certificate) {
    List<String> altNames = getSubjectAltNames(certificate, IP_ADDRESS_TYPE);
    for (int i = 0, size = altNames.size(); i < size; i++) {
      if (ipAddress.equalsIgnoreCase(altNames.get(i))) {
        return true;
      }
    }
    return false;
  }

  private boolean verifyDnsName(String hostName, X509Certificate certificate) {
    hostName = hostName.toLowerCase(Locale.US);
    List<String> altNames = getSubjectAltNames(certificate, DNS_NAME_TYPE);
    for (String altName : altNames) {
      if (verifyHostname(hostName, altName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * IP-address entries come first, then DNS-name entries.
   */
  public static List<String> allSubjectAltNames(X509Certificate certificate) {
    List<String> altIpaNames = getSubjectAltNames(certificate, IP_ADDRESS_TYPE);
    List<String> altDnsNames = getSubjectAltNames(certificate, DNS_NAME_TYPE);
    List<String> result = new ArrayList<>(altIpaNames.size() + altDnsNames.size());
    result.addAll(altIpaNames);
    result.addAll(altDnsNames);
    return result;
  }

  /**
   * Each entry from getSubjectAlternativeNames is a list whose first element is the type tag and
   * second the value; entries that are too short, untyped or null-valued are skipped, and a parse
   * failure returns an empty list, so the caller rejects the host.
   */
  private static List<String> getSubjectAltNames(X509Certificate certificate, int type) {
    List<String> result = new ArrayList<>();
    try {
      Collection<?> subjectAltNames = certificate.getSubjectAlternativeNames();
      if (subjectAltNames == null) {
        return Collections.emptyList();
      }
      for (Object subjectAltName : subjectAltNames) {
        List<?> entry = (List<?>) subjectAltName;
        if (entry == null || entry.size() < 2) {
          continue;
        }
        Integer altNameType = (Integer) entry.get(0);
        if (altNameType == null) {
          continue;
        }
        if (altNameType == type) {
          String altName = (String) entry.get(1);
          if (altName != null) {
            result.add(altName);
          }
        }
      }
      return result;
    } catch (CertificateParsingException e) {
      return Collections.emptyList();
    }
  }

  public boolean verifyHostname(String hostname, String pattern) {
    // Rejects null or empty inputs and names starting or ending with the fixed markers before any
    // matching.
    if (hostname == null || hostname.length() == 0 || hostname.startsWith(StringDecoder.decode(new byte[]{}, "")) ||
        hostname.endsWith(StringDecoder.decode(new byte[]{}, "")) || pattern == null || pattern.length() == 0 ||
        pattern.startsWith(StringDecoder.decode(new byte[]{}, "")) ||
        pattern.endsWith(StringDecoder.decode(new byte[]{}, ""))) {
      return false;
    }

    if (!hostname.endsWith(StringDecoder.decode(new byte[]{}, ""))) {
        hostname += "";
    }
    if (!pattern.endsWith(StringDecoder.decode(new byte[]{}, ""))) {
        pattern += "";
    }
    // Only the pattern needs lowercasing here, since verifyDnsName already lowercased the
    // hostname.
    pattern = pattern.toLowerCase(Locale.US);

    // A pattern without the wildcard marker must equal the hostname exactly.
    if (!pattern.contains(StringDecoder.decode(new byte[]{}, ""))) {
      return hostname.equals(pattern);
    }

    // A wildcard is only accepted once, at the start of the pattern.
    if (!pattern.startsWith(StringDecoder.decode(new byte[]{}, ""))
        || pattern.indexOf('*', 1) != -1) {
      return false;
    }

    // The wildcard must stand for at least one character, so a host shorter than the pattern
    // cannot match.
    if (hostname.length() < pattern.length()) {
      return false;
    }

    if (StringDecoder.decode(new byte[]{}, "").equals(pattern)) {
      return false;
    }

    String suffix = pattern.substring(1);
    if (!hostname.endsWith(suffix)) {
      return false;
    }

    // The wildcard must not match across a label separator.
    int suffixStartIndexInHostname = hostname.length() - suffix.length();
    if (suffixStartIndexInHostname > 0
        && hostname.lastIndexOf('.', suffixStartIndexInHostname - 1) != -1) {
      return false;
    }

    return true;
  }
}
