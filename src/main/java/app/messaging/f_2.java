package app.messaging;

import e5.w_2;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * GallaLio's trust manager builder: b the base trust manager (the platform's anchors, plus the
 * debug-overrides certificates when they were passed), c whether those certificates override
 * pins, d the reporter of validation failures.
 */
public final class f_2 {
    public static X509TrustManager b;
    public static boolean c;
    public static w_2 d;

    public static void g(Set debugCertificates, boolean overridePins, w_2 reporter) throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException {
        X509TrustManager system = systemTrustManager();
        if (debugCertificates != null && !debugCertificates.isEmpty()) {
            List<Certificate> anchors = new ArrayList<>(Arrays.asList(system.getAcceptedIssuers()));
            anchors.addAll((Set<Certificate>) debugCertificates);
            b = e(anchors);
        } else {
            b = system;
        }
        c = overridePins;
        d = reporter;
    }

    /**
     * A PKIX trust manager whose only anchors are the given certificates.
     */
    public static X509TrustManager e(Collection<? extends Certificate> anchors) throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        int index = 0;
        for (Certificate anchor : anchors) {
            keyStore.setCertificateEntry("anchor" + index++, anchor);
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        return firstX509(factory);
    }

    /**
     * The platform's default trust manager (its own CA store).
     */
    public static X509TrustManager systemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            return firstX509(factory);
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            throw new IllegalStateException("No default trust manager", e);
        }
    }

    private static X509TrustManager firstX509(TrustManagerFactory factory) {
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        throw new IllegalStateException("No X509TrustManager in " + factory.getAlgorithm());
    }
}
