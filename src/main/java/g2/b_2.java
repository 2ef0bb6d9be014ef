package g2;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Set;

/**
 * The policy of one host from a domain-config: a the host name, b whether its subdomains share the
 * policy, c the expected pins (base64 SHA-256 of the subject public key info; empty for none),
 * d the date after which the pins no longer apply (null for never), e whether a pin mismatch
 * fails the connection or is only reported, f the trust anchors the domain-config names (null
 * when it names none, so the base trust applies).
 */
public final class b_2 {
    public final String a;
    public final boolean b;
    public final Set<String> c;
    public final Date d;
    public final boolean e;
    public final Set<X509Certificate> f;

    public b_2(String hostname, boolean includeSubdomains, Set<String> pins, Date expiration,
            boolean enforcePinning, Set<X509Certificate> trustAnchors) {
        this.a = hostname;
        this.b = includeSubdomains;
        this.c = pins;
        this.d = expiration;
        this.e = enforcePinning;
        this.f = trustAnchors;
    }

    /**
     * Pins are checked only while they have not expired.
     */
    public final boolean shouldCheckPins() {
        return !this.c.isEmpty() && (this.d == null || new Date().before(this.d));
    }
}
