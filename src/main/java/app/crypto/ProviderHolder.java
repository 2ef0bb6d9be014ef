package app.crypto;

import java.security.Provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The BouncyCastle provider the PGP code generates its keys with, made once and shared.
 */
public final class ProviderHolder {
    private static Provider provider;

    private ProviderHolder() {
    }

    public static synchronized Provider getProvider() {
        if (provider == null) {
            provider = new BouncyCastleProvider();
        }
        return provider;
    }
}
