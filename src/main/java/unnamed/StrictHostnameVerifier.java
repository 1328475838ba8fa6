/*
 * Decides whether a TLS peer's leaf certificate covers a host name, using only its subject
 * alternative names. IP literals need a case-insensitive exact match among the IP entries. Other
 * hosts are lowercased and matched against the DNS entries, where a single leftmost wildcard may
 * stand for exactly one label.
 */
package unnamed;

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

public final class StrictHostnameVerifier implements HostnameVerifier {
    public static final StrictHostnameVerifier INSTANCE = new StrictHostnameVerifier();
    private static final int ALT_DNS_NAME = 2;
    private static final int ALT_IPA_NAME = 7;

    @Override
    public boolean verify(String host, SSLSession session) {
        try {
            // Only the first peer certificate is checked. Any SSLException, including an
            // unverified peer, gives false.
            return matchesCertificate(host, (X509Certificate) session.getPeerCertificates()[0]);
        } catch (SSLException e) {
            return false;
        }
    }

    public boolean matchesCertificate(String host, X509Certificate cert) {
        // An IP host never falls through to DNS-name matching.
        if (IpAddresses.IP_ADDRESS_PATTERN.matcher(host).matches()) {
            for (String altName : subjectAltNamesOfType(cert, ALT_IPA_NAME)) {
                if (host.equalsIgnoreCase(altName)) {
                    return true;
                }
            }
            return false;
        }

        // Locale.US keeps lowercasing independent of the device locale, so a letter such as the
        // Turkish dotless i maps as expected.
        host = host.toLowerCase(Locale.US);
        for (String altName : subjectAltNamesOfType(cert, ALT_DNS_NAME)) {
            if (verifyWildcardHostname(host, altName)) {
                return true;
            }
        }

        return false;
    }

    private static boolean verifyWildcardHostname(String host, String template) {
        if (host == null || host.length() == 0 || host.startsWith(".") || host.endsWith("..")
            || template == null || template.length() == 0 || template.startsWith(".") || template.endsWith("..")) {
            return false;
        }
        // Appending a trailing dot makes a.com and a.com. compare equal on either side.
        if (!host.endsWith(".")) {
            host = host + '.';
        }
        if (!template.endsWith(".")) {
            template = template + '.';
        }
        template = template.toLowerCase(Locale.US);
        int asterisk = template.indexOf('*');
        if (asterisk == -1) {
            return host.equals(template);
        }
        // The wildcard must be the whole first label and appear only once, and the template cannot
        // be a bare *. label. A host shorter than the template fails, so the wildcard always
        // covers at least one character.
        if (!template.startsWith("*.") || template.indexOf('*', asterisk + 1) != -1
            || host.length() < template.length() || "*.".equals(template)) {
            return false;
        }
        // For *.example.com the suffix becomes .example.com., and the host example.com. was
        // already rejected as too short.
        template = template.substring(1);
        if (!host.endsWith(template)) {
            return false;
        }
        int suffixStartChar = host.length() - template.length();
        if (suffixStartChar > 0) {
            if (host.lastIndexOf('.', suffixStartChar - 1) != -1) {
                return false;
            }
        }
        return true;
    }

    public static List<String> allSubjectAltNames(X509Certificate certificate) {
        // IP entries come before DNS entries in the combined list.
        List<String> altIpaNames = subjectAltNamesOfType(certificate, ALT_IPA_NAME);
        List<String> altDnsNames = subjectAltNamesOfType(certificate, ALT_DNS_NAME);
        List<String> result = new ArrayList<>(altIpaNames.size() + altDnsNames.size());
        result.addAll(altIpaNames);
        result.addAll(altDnsNames);
        return result;
    }

    /**
     * Each entry is a list holding the general-name tag (2 for DNS, 7 for IP) and then the value.
     * Malformed or null entries are skipped, and a missing extension or a parse failure yields an
     * empty list.
     */
    public static List<String> subjectAltNamesOfType(X509Certificate cert, int type) {
        List<String> result = new ArrayList<>();
        try {
            Collection<List<?>> subjectAltNames = cert.getSubjectAlternativeNames();
            if (subjectAltNames == null) {
                return Collections.emptyList();
            }
            for (List<?> subjectAltName : subjectAltNames) {
                if (subjectAltName != null) {
                    if (subjectAltName.size() >= 2) {
                        Integer altNameType = (Integer) subjectAltName.get(0);
                        if (altNameType != null) {
                            if (altNameType == type) {
                                String altName = (String) subjectAltName.get(1);
                                if (altName != null) {
                                    result.add(altName);
                                }
                            }
                        }
                    }
                }
            }
            return result;
        } catch (CertificateParsingException e) {
            return Collections.emptyList();
        }
    }
}
