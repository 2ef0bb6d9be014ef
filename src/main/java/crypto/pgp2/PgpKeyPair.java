/*
 * Pairs a PGP secret key ring with a public key ring, and accepts them only when the master public
 * keys of both rings have the same key ID.
 */
package crypto.pgp2;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public final class PgpKeyPair
{
	public final PGPPublicKeyRing publicKeyRing;
	public final PGPSecretKeyRing secretKeyRing;
	
	public PgpKeyPair(final PGPSecretKeyRing secretKeyRing, final PGPPublicKeyRing publicKeyRing)
	{
		// A mismatch throws IllegalArgumentException, and a null ring throws NullPointerException
		// before the comparison.
		if(publicKeyRing.getPublicKey().getKeyID() != secretKeyRing.getPublicKey().getKeyID())
			throw new IllegalArgumentException("publicKeys and secretKeys must have the same master key.");
		
		this.publicKeyRing = publicKeyRing;
		this.secretKeyRing = secretKeyRing;
	}
}
