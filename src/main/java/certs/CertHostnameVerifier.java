/*
 * Checks whether a TLS peer's first certificate covers a hostname, using only the certificate's
 * subject alternative names. verify takes the first peer certificate from the session and passes
 * it to matches2, which fetches the IP-address or DNS entries through getSubjectAltNamesOfType and
 * compares each one with the hostname. IP addresses are compared as whole strings, ignoring case.
 * DNS names go through matches, which evens out trailing dots and allows a single leading wildcard
 * label.
 */
package certs;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import okhttp3.internal.Util;

/**
 * A HostnameVerifier that matches the host name or IP address against the certificate's subjectAltNames.
 */
public final class CertHostnameVerifier implements HostnameVerifier
{
    /**
     * One shared instance is enough because the class has no instance fields.
     */
    public static final CertHostnameVerifier instance;
    static {
      instance = new CertHostnameVerifier();
    }

    /**
     * Returns the IP-address entries (type 7) first, then the DNS-name entries (type 2).
     */
    public static ArrayList getSubjectAltNames(X509Certificate cert) {
        final int allowedDnsNameType = 2;
        final int allowedIpAddressType = 7;

        List hosts = getSubjectAltNamesOfType(cert, allowedDnsNameType);
        List ips = getSubjectAltNamesOfType(cert, allowedIpAddressType);

        ArrayList subjectAltNames = new ArrayList( hosts.size() + ips.size());
        subjectAltNames.addAll(ips);
        subjectAltNames.addAll(hosts);
        return subjectAltNames;
    }

    /**
     * Each entry is a list holding an Integer type and then a value, and only non-null String
     * values of the requested type are kept, in certificate order. A parse failure or a missing
     * extension yields an empty list instead of an error.
     */
    public static List getSubjectAltNamesOfType(X509Certificate cert, int type) {
        ArrayList subjectAltNames = new ArrayList();
        Collection c;
        try {
            c = cert.getSubjectAlternativeNames();
        }
        catch (CertificateParsingException e) {
            return Collections.emptyList();
        }

        if (c == null) {
            return Collections.emptyList();
        }
        else {
            Iterator iterator = c.iterator();
            while(true) {
                List san;
                // Null entries and entries with fewer than two items are skipped, so get(0) and
                // get(1) below stay in range.
                do {
                    do {
                        if (!iterator.hasNext()) {
                            return subjectAltNames;
                        }
                        san = (List)iterator.next();
                    } while(san == null);
                } while(san.size() < 2);

                Integer t = (Integer)san.get(0);

                if (t != null && t == type) {
                    String obj = (String)san.get(1);
                    if (obj != null) {
                        subjectAltNames.add(obj);
                    }
                }
            }
        }
    }

    /**
     * Verify hostname by checking the subjectAltNames of the X.509 certificate.
     */
    public static boolean matches2(String hostname, X509Certificate cert)
        {
        boolean hasDns = false;
        boolean hasIp;
            hasIp = Util.verifyAsIpAddress(hostname);
            List names;
            int size;
            int i;
            String subjectAltName;
            // An IP literal is checked only against IP-address entries and a name only against DNS
            // entries, so a DNS entry that spells an address never matches an IP hostname.
            if (hasIp) {
                names = getSubjectAltNamesOfType(cert, 7);
                size = names.size();

                for(i = 0; i < size; ++i) {
                    subjectAltName = (String)names.get(i);
                    if (hostname.equalsIgnoreCase(subjectAltName)) {
                        hasDns = true;
                        break;
                    }
                }
            }
            else {
                // The hostname is lowercased here because matches lowercases only the rule.
                String lowerHostname = hostname.toLowerCase(Locale.US);
                names = getSubjectAltNamesOfType(cert, 2);
                size = names.size();

                for(i = 0; i < size; ++i) {
                    subjectAltName = (String)names.get(i);
                    if (matches(lowerHostname, subjectAltName)) {
                        hasDns = true;
                        break;
                    }
                }
            }

        return hasDns;
    }

    private static boolean matches(String hostname, String rule) {
        // Input that is null or empty, starts with a dot or ends in two dots fails to match,
        // whether it is the hostname or the rule.
        if (hostname != null && hostname.length() != 0 && !hostname.startsWith(".") && !hostname.endsWith("..")) {
            if (rule != null && rule.length() != 0 && !rule.startsWith(".") && !rule.endsWith("..")) {
                // A trailing dot is appended to both, so "example.com" and "example.com." compare
                // as equal.
                if (!hostname.endsWith(".")) {
                    hostname = hostname + '.';
                }

                if (!rule.endsWith(".")) {
                    rule = rule + '.';
                }

                rule = rule.toLowerCase(Locale.US);
                if (!rule.contains("*")) {
                    return hostname.equals(rule);
                }
                else if (rule.startsWith("*.") && rule.indexOf(42, 1) == -1 && hostname.length() >= rule.length() && !"*.".equals(rule)) {
                    String suffix = rule.substring(1);
                    if (!hostname.endsWith(suffix)) {
                        return false;
                    }
                    else {
                        int suffixStartIndexInHostname = hostname.length() - suffix.length();
                        // The wildcard covers exactly one label. For "a.example.com." against
                        // "*.example.com.", the suffix starts at index 1 and no dot comes before
                        // it, so it matches. For "b.a.example.com.", the suffix starts at 3 and
                        // there is a dot at index 1, so it is refused.
                        if (suffixStartIndexInHostname > 0 && hostname.lastIndexOf('.', suffixStartIndexInHostname - 1) != -1) {
                            return false;
                        }
                        else {
                            return true;
                        }
                    }
                }
                else {
                    return false;
                }
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

        /**
         * Verifies the hostname against the peer's first certificate.
         *
         * @param hostname The hostname
         * @param session  The SSLSession used on the connection to host
         * @return true if the hostname is acceptable
         */
        @Override
        public final boolean verify(String hostname, SSLSession session)
        {
            try
            {
                // An SSLException, such as an unverified peer, yields false instead of
                // propagating.
                return matches2(hostname, (X509Certificate) session.getPeerCertificates()[0]);
            }
            catch (SSLException e)
            {
                return false;
            }
        }
}
