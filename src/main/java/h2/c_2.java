package h2;

import app.messaging.f_2;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.X509TrustManager;

/**
 * The trust manager of one host that has a policy (g2.b_2): the chain must lead to the policy's
 * trust anchors (the base trust manager when the policy names none), and while the pins are in
 * force one certificate of the chain must have a pinned public key. A failure of either is
 * reported through f_2.d; a bad chain always fails, a pin mismatch only when the policy enforces
 * pinning.
 */
public final class c_2 implements X509TrustManager {
    public final String a;
    public final g2.b_2 b;
    public final X509TrustManager c;

    public c_2(String serverHostname, g2.b_2 policy, X509TrustManager baseTrustManager) {
        this.a = serverHostname;
        this.b = policy;
        if (policy.f != null) {
            try {
                this.c = f_2.e(policy.f);
            } catch (GeneralSecurityException | IOException e) {
                throw new IllegalStateException("the trust anchors of " + policy.a + " can't be used", e);
            }
        } else {
            this.c = baseTrustManager;
        }
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        throw new CertificateException("this trust manager checks servers only");
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        List<X509Certificate> servedChain = Arrays.asList(chain);
        CertificateException chainError = null;
        try {
            this.c.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            chainError = e;
        }

        boolean pinMismatch = chainError == null && this.b.shouldCheckPins()
                && !hasPinnedKey(trustedPath(chain).toArray(new X509Certificate[0]));
        if (chainError != null || pinMismatch) {
            if (f_2.d != null) {
                f_2.d.pinValidationFailed(this.a, 0, servedChain,
                        chainError != null ? Collections.<X509Certificate>emptyList() : servedChain, this.b,
                        chainError != null ? "FAILED_CERTIFICATE_CHAIN_NOT_TRUSTED" : "FAILED_PINNING");
            }
            if (chainError != null) {
                throw chainError;
            }
            if (this.b.e) {
                throw new CertificateException("no pinned key in the chain of " + this.a);
            }
        }
    }

    private List<X509Certificate> trustedPath(X509Certificate[] chain) {
        List<X509Certificate> path = new ArrayList<>();
        if (chain.length == 0) {
            return path;
        }
        X509Certificate current = chain[0];
        path.add(current);
        for (int i = 0; i < chain.length; i++) {
            X509Certificate anchor = issuerOf(current, this.c.getAcceptedIssuers());
            if (anchor != null) {
                if (!anchor.equals(current)) {
                    path.add(anchor);
                }
                return path;
            }
            X509Certificate next = issuerOf(current, chain);
            if (next == null || path.contains(next)) {
                return path;
            }
            path.add(next);
            current = next;
        }
        return path;
    }

    private static X509Certificate issuerOf(X509Certificate certificate, X509Certificate[] candidates) {
        for (X509Certificate candidate : candidates) {
            if (candidate.getSubjectX500Principal().equals(certificate.getIssuerX500Principal())) {
                try {
                    certificate.verify(candidate.getPublicKey());
                    return candidate;
                } catch (GeneralSecurityException e) {
                    // not the issuer; try the next candidate
                }
            }
        }
        return null;
    }

    private boolean hasPinnedKey(X509Certificate[] chain) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        for (X509Certificate certificate : chain) {
            String pin = Base64.getEncoder().encodeToString(digest.digest(certificate.getPublicKey().getEncoded()));
            if (this.b.c.contains(pin)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return this.c.getAcceptedIssuers();
    }
}
