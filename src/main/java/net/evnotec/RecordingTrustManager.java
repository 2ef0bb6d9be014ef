/*
 * X509 trust manager that passes each check to a delegate but catches any CertificateException
 * instead of throwing it, and stores it in lastFailure. A null delegate is replaced by the
 * platform default X509 trust manager. The checks themselves never fail, so callers must read
 * lastFailure afterwards to learn whether the chain was rejected.
 */
package net.evnotec;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class RecordingTrustManager implements X509TrustManager {

    public final X509TrustManager delegate;
    /**
     * Holds the latest caught failure; a later check that passes does not reset it.
     */
    public CertificateException lastFailure;

    public RecordingTrustManager(X509TrustManager delegate) {
        // If the default factory cannot be obtained or initialised, or it offers no
        // X509TrustManager, the constructor ends in AssertionError.
        if (delegate == null) {
            String defaultAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            // Using null here initialises the TMF with the default trust store.
            TrustManagerFactory tmf;
            try {
                tmf = TrustManagerFactory.getInstance(defaultAlgorithm);
                tmf.init((KeyStore) null);
            } catch (NoSuchAlgorithmException | KeyStoreException e) {
                throw new AssertionError(e);
            }

            // Get hold of the default trust manager
            X509TrustManager x509Tm = null;
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    x509Tm = (X509TrustManager) tm;
                    break;
                }
            }

            if (x509Tm == null) {
                throw new AssertionError("No trust manager for the default algorithm "
                                + defaultAlgorithm + " found");
            }

            // The parameter is reassigned so that the final field is set by the single assignment
            // below.
            delegate = x509Tm;
        }
        this.delegate = delegate;

    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
        try {
            delegate.checkClientTrusted(chain, authType);
        } catch (CertificateException e) {
            lastFailure = e;
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
        try {
            delegate.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            lastFailure = e;
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
