/*
 * Key filter whose test is fixed by kind: kind 0 keeps encryption-capable keys, kind 1 keeps keys
 * without a revocation, and any other kind keeps a subkey only if the primary key's subkey binding
 * signature on it verifies.
 */
package crypto.pgp;

import java.util.Arrays;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentVerifierBuilderProvider;

import filters.KeyFilter;

public final class PgpSubkeyFilter extends KeyFilter {

    public final int kind;

    public PgpSubkeyFilter(int kind) {
        super(null);
        this.kind = kind;
    }

    @Override
    public final boolean accept(Object object, Object other) {
        boolean result = true;
        // For kinds 0 and 1 only the second argument is read; the inner switch tests the kind
        // again, so kind 0 reaches the encryption check and kind 1 the revocation check.
        switch (this.kind) {
            case 0:
                PGPPublicKey key = (PGPPublicKey) other;
                switch (this.kind) {
                    case 0:
                        return key.isEncryptionKey();
                    default:
                        return !key.hasRevocation();
                }
            case 1:
                PGPPublicKey otherKey = (PGPPublicKey) other;
                switch (this.kind) {
                    case 0:
                        return otherKey.isEncryptionKey();
                    default:
                        return !otherKey.hasRevocation();
                }
            default:
                PGPPublicKey primaryKey = (PGPPublicKey) object;
                PGPPublicKey subkey = (PGPPublicKey) other;
                // A key compared with itself (equal fingerprints) is accepted without any
                // signature check.
                if (!Arrays.equals(primaryKey.getFingerprint(), subkey.getFingerprint())) {
                    // Only signatures issued by the primary key's ID are scanned, and the first
                    // binding signature found decides the result.
                    Iterator signatures = subkey.getSignaturesForKeyID(primaryKey.getKeyID());
                    while (signatures.hasNext()) {
                        final PGPSignature signature = (PGPSignature) signatures.next();
                        // 24 is the subkey binding signature type
                        if (signature.getSignatureType() != 24) {
                            continue;
                        }
                        try {
                            signature.init(new BcPGPContentVerifierBuilderProvider(), primaryKey);
                            return signature.verifyCertification(primaryKey, subkey);
                        } catch (PGPException e) {
                            Logger.getLogger(PgpSubkeyFilter.class.getName()).log(Level.WARNING, "Could not verify subkey signature of key " + Long.toHexString(primaryKey.getKeyID()) + " on key " + Long.toHexString(subkey.getKeyID()));
                            // A verification error is logged and ends the scan, so the key is
                            // rejected and later signatures are not tried.
                            break;
                        }
                    }
                    return false;
                }
                return result;
        }
    }
}
