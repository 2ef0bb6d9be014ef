package g2;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.messaging.f_2;

/**
 * The parsed network security configuration: b whether the debug certificates override pins,
 * c the per-host policies (g2.b_2), d the certificates of debug-overrides (null when none).
 */
public final class g_2 {
    public final boolean b;
    public final Set<b_2> c;
    public final Set<Certificate> d;

    public g_2(Set<b_2> policies, boolean overridePins, Set<Certificate> debugCertificates) {
        this.c = policies;
        this.b = overridePins;
        this.d = debugCertificates;
    }

    /** What a domain-config sets; a nested domain-config starts from a copy of its parent's. */
    private static final class DomainFrame {
        final List<String[]> domains = new ArrayList<>();
        Set<String> pins = new HashSet<>();
        Date expiration;
        boolean enforcePinning;
        Set<X509Certificate> trustAnchors;

        DomainFrame copy() {
            DomainFrame frame = new DomainFrame();
            frame.pins = new HashSet<>(this.pins);
            frame.expiration = this.expiration;
            frame.enforcePinning = this.enforcePinning;
            frame.trustAnchors = this.trustAnchors == null ? null : new HashSet<>(this.trustAnchors);
            return frame;
        }
    }

    /**
     * Reads network-security-config: each domain-config gives one policy a domain, with its
     * pin-set (pins and expiration), trustkit-config (enforcePinning) and trust-anchors;
     * debug-overrides gives the debug certificates and overridePins. Certificates are named as
     * "@raw/name" resources (or "system" for the platform's anchors).
     */
    public static g_2 b(Context context, XmlPullParser parser) throws XmlPullParserException, IOException, CertificateException {
        Set<b_2> policies = new HashSet<>();
        Set<Certificate> debugCertificates = null;
        boolean overridePins = false;
        boolean inDebugOverrides = false;
        Deque<DomainFrame> frames = new ArrayDeque<>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if ("domain-config".equals(tag)) {
                    frames.push(frames.isEmpty() ? new DomainFrame() : frames.peek().copy());
                } else if ("debug-overrides".equals(tag)) {
                    inDebugOverrides = true;
                } else if ("domain".equals(tag) && !frames.isEmpty()) {
                    String includeSubdomains = parser.getAttributeValue(null, "includeSubdomains");
                    String name = parser.nextText().trim().toLowerCase(Locale.US);
                    frames.peek().domains.add(new String[]{name, includeSubdomains});
                } else if ("pin-set".equals(tag) && !frames.isEmpty()) {
                    String expiration = parser.getAttributeValue(null, "expiration");
                    frames.peek().pins = new HashSet<>();
                    if (expiration != null) {
                        try {
                            frames.peek().expiration = dateFormat.parse(expiration);
                        } catch (ParseException e) {
                            throw new p0.d_2("pin-set expiration is no yyyy-MM-dd date: " + expiration);
                        }
                    }
                } else if ("pin".equals(tag) && !frames.isEmpty()) {
                    String digest = parser.getAttributeValue(null, "digest");
                    if (!"SHA-256".equals(digest)) {
                        throw new p0.d_2("pins must be SHA-256, not " + digest);
                    }
                    frames.peek().pins.add(parser.nextText().trim());
                } else if ("trustkit-config".equals(tag) && !frames.isEmpty()) {
                    frames.peek().enforcePinning = "true".equals(parser.getAttributeValue(null, "enforcePinning"));
                } else if ("certificates".equals(tag)) {
                    if (inDebugOverrides) {
                        if (debugCertificates == null) {
                            debugCertificates = new HashSet<>();
                        }
                        debugCertificates.addAll(loadCertificates(context, parser));
                        overridePins = overridePins || "true".equals(parser.getAttributeValue(null, "overridePins"));
                    } else if (!frames.isEmpty()) {
                        DomainFrame frame = frames.peek();
                        if (frame.trustAnchors == null) {
                            frame.trustAnchors = new HashSet<>();
                        }
                        frame.trustAnchors.addAll(loadCertificates(context, parser));
                    }
                    // base-config anchors are the platform's, which the base trust already uses.
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                String tag = parser.getName();
                if ("domain-config".equals(tag)) {
                    DomainFrame frame = frames.pop();
                    for (String[] domain : frame.domains) {
                        policies.add(new b_2(domain[0], "true".equals(domain[1]),
                                Collections.unmodifiableSet(frame.pins), frame.expiration,
                                frame.enforcePinning, frame.trustAnchors));
                    }
                } else if ("debug-overrides".equals(tag)) {
                    inDebugOverrides = false;
                }
            }
            eventType = parser.next();
        }
        return new g_2(policies, overridePins, debugCertificates);
    }

    /**
     * The certificates a certificates element names: the platform's anchors for "system", else
     * every certificate in the raw resource.
     */
    private static Set<X509Certificate> loadCertificates(Context context, XmlPullParser parser) throws CertificateException, IOException {
        Set<X509Certificate> certificates = new HashSet<>();
        String src = parser.getAttributeValue(null, "src");
        if ("system".equals(src)) {
            certificates.addAll(Arrays.asList(f_2.systemTrustManager().getAcceptedIssuers()));
            return certificates;
        }
        Resources resources = context.getResources();
        int resId = parser instanceof android.content.res.XmlResourceParser
                ? ((android.content.res.XmlResourceParser) parser).getAttributeResourceValue(null, "src", 0) : 0;
        if (resId == 0 && src != null && src.startsWith("@raw/")) {
            resId = resources.getIdentifier(src.substring(5), "raw", context.getPackageName());
        }
        if (resId == 0) {
            throw new CertificateException("certificates from " + src + " can't be found");
        }
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        try (InputStream in = resources.openRawResource(resId)) {
            for (Certificate certificate : factory.generateCertificates(in)) {
                certificates.add((X509Certificate) certificate);
            }
        }
        if (certificates.isEmpty()) {
            throw new CertificateException(src + " holds no certificate");
        }
        return certificates;
    }
}
