package certs;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.internal.tls.CertificateChainCleaner;
import okhttp3.internal.tls.TrustRootIndex;

/**
 * Builds a certificate chain from the peer's certificates up to a trust anchor.
 */
public final class CertChainValidator extends CertificateChainCleaner
{
    public final TrustRootIndex anchorFinder;

    public CertChainValidator(TrustRootIndex anchorFinder)
    {
        super();
        this.anchorFinder = anchorFinder;
    }

    /**
     * Constructs a certificate chain, at most nine steps long.
     */
    @Override
    public final List clean(List chain, String hostname) throws SSLPeerUnverifiedException
    {
        ArrayDeque toVisit = new ArrayDeque<>(chain);
        List result = new ArrayList<>();
        boolean foundChainToTrustAnchor = false;
        result.add(toVisit.removeFirst());

        for (var i = 0; i < 9; i++)
        {
            X509Certificate cert = (X509Certificate) result.get(result.size() - 1);

            // A self-signed trust anchor ends the chain.

            X509Certificate trustAnchor = anchorFinder.findByIssuerAndSignature(cert);
            if (trustAnchor != null)
            {
                if (result.size() > 1 || !cert.equals(trustAnchor))
                {
                    result.add(trustAnchor);
                }
                var selfIssued = trustAnchor.getIssuerDN().equals(trustAnchor.getSubjectDN());
                var cryptographicallySignedByTrustAnchor = false;
                if (selfIssued)
                {
                    try
                    {
                        trustAnchor.verify(trustAnchor.getPublicKey());
                        cryptographicallySignedByTrustAnchor = true;
                    }
                    catch (GeneralSecurityException verifyFailed)
                    {
                        // Not signed by its own key.
                    }
                }
                if (selfIssued && cryptographicallySignedByTrustAnchor)
                {
                    // We have a complete chain
                    return result;
                }
                else
                {
                    // Anchored, but does not complete a chain.
                    foundChainToTrustAnchor = true;
                    continue;
                }
            }

            var foundIssuer = false;

            // Find a cert that signed the latest cert.

            for (var it = toVisit.iterator(); it.hasNext(); )
            {
                var maybeIssuer = (X509Certificate) it.next();
                if (cert.getIssuerDN().equals(maybeIssuer.getSubjectDN()))
                {
                    try
                    {
                        cert.verify(maybeIssuer.getPublicKey());
                        foundIssuer = true;
                    }
                    catch (GeneralSecurityException verifyFailed)
                    {
                        // Cert claims to be issued by this maybeIssuer, but cert
                        // is not signed by it.
                        continue;
                    }
                    it.remove();
                    result.add(maybeIssuer);
                    break;
                }
            }

            if (!foundIssuer) {
                if (foundChainToTrustAnchor)
                {
                    // A trust anchor was found earlier; accept the chain built so far.
                    return result;
                }
                else
                {
                    throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + cert);
                }
            }
        }

        throw new SSLPeerUnverifiedException("Certificate chain too long: " + result);
    }

    @Override
    public final boolean equals(Object other)
    {
        if (other == this)
        {
            return true;
        }
        if (!(other instanceof CertChainValidator))
        {
            return false;
        }
        return ((CertChainValidator) other).anchorFinder.equals(anchorFinder);
    }

    @Override
    public final int hashCode()
    {
        return anchorFinder.hashCode();
    }
}
