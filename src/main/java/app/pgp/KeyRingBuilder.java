/*
 * Turns a shared BuilderState into a PgpKeyRing. addPublicKeys filters public keys into the
 * settings. build then extracts private keys from the collected secret keys and passes them, with
 * the public keys and algorithm settings, to the key ring.
 */
package app.pgp;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import filters.KeyFilter;
import crypto.pgp.PgpSubkeyFilter;
import identity.KeyIdentifier;

import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKey;

public final class KeyRingBuilder
{
    public final BuilderState settings;

    public KeyRingBuilder(BuilderState settings) {
        this.settings = settings;
    }

    /**
     * Visits every key of every ring and keeps only the keys that both subkey filters accept; the
     * HashSet drops keys equal to ones already added.
     */
    public final void addPublicKeys(PGPPublicKeyRingCollection keyring) {
        for (PGPPublicKeyRing ring : keyring) {
            for (Iterator<PGPPublicKey> keys = ring.getPublicKeys(); keys.hasNext();) {
                PGPPublicKey publicKey = keys.next();
                BuilderState settings = this.settings;
                KeyFilter filter1 = new PgpSubkeyFilter(1);
                KeyFilter filter2 = new PgpSubkeyFilter(0);
                boolean isValid = filter1.accept(null, publicKey) && filter2.accept(null, publicKey);
                if (isValid) {
                    settings.publicKeys.add(publicKey);
                }
            }
        }
    }

    public final PgpKeyRing build() throws IOException, PGPException {
        BuilderState settings = this.settings;
        // Because the flag is cleared first, the key ring is always built with enabled false, and
        // the settings keep it false afterwards.
        settings.enabled = false;

        ConcurrentHashMap<KeyIdentifier, PGPPrivateKey> privateKeyMap = new ConcurrentHashMap<>();
        for (PGPSecretKey secretKey : settings.secretKeys) {
            KeyIdentifier identifier = new KeyIdentifier(secretKey);
            secretKey.getKeyID();

            // Extraction uses no decryptor. A null result is skipped because ConcurrentHashMap
            // rejects null values, and any PGPException propagates out of build. Two secret keys
            // with equal identifiers leave only one entry in the map.
            PGPPrivateKey privateKey = secretKey.extractPrivateKey(null);
            if (privateKey != null) {
                privateKeyMap.put(identifier, privateKey);
            }
        }
        return new PgpKeyRing(settings.output, settings.publicKeys, privateKeyMap, settings.cipherAlgorithm, settings.hashAlgorithm, settings.compressionAlgorithm, settings.enabled);
    }
}
