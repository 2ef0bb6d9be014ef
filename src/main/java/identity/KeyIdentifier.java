package identity;

import java.util.Arrays;

import org.bouncycastle.openpgp.PGPSecretKey;

/**
 * Names one OpenPGP key by its fingerprint, so two secret keys of the same key are one entry.
 */
public final class KeyIdentifier {

    public final long keyId;
    public final byte[] fingerprint;

    public KeyIdentifier(PGPSecretKey secretKey) {
        this.keyId = secretKey.getKeyID();
        this.fingerprint = secretKey.getPublicKey().getFingerprint();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof KeyIdentifier && Arrays.equals(fingerprint, ((KeyIdentifier) other).fingerprint);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(fingerprint);
    }
}
