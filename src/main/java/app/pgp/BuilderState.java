/*
 * Mutable settings gathered before building a PGP key ring: the candidate public and secret keys,
 * the output stream and the algorithm choices. The defaults are AES-128, SHA-256, no compression
 * and enabled false, and KeyRingBuilder reads every field when it builds.
 */
package app.pgp;

import java.io.OutputStream;
import java.util.HashSet;

import org.bouncycastle.openpgp.operator.KeyFingerPrintCalculator;

import algorithms.CipherAlgorithm;
import algorithms.CompressionAlgorithm;
import algorithms.HashAlgorithm;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;

public final class BuilderState
{
    public final HashSet<PGPPublicKey> publicKeys = new HashSet<>();
    public final HashSet<PGPSecretKey> secretKeys = new HashSet<>();
    public OutputStream output;
    public CipherAlgorithm cipherAlgorithm = CipherAlgorithm.AES_128;
    public HashAlgorithm hashAlgorithm = HashAlgorithm.SHA256;
    public KeyFingerPrintCalculator fingerprintCalculator;
    public CompressionAlgorithm compressionAlgorithm = CompressionAlgorithm.UNCOMPRESSED;
    public boolean enabled = false;
}
