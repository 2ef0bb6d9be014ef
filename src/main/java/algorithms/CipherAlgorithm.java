package algorithms;

import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;

/**
 * Symmetric ciphers a key ring can encrypt with, by their OpenPGP algorithm id.
 */
public enum CipherAlgorithm {
    AES_128(SymmetricKeyAlgorithmTags.AES_128);

    public final int algorithmId;

    CipherAlgorithm(int algorithmId) {
        this.algorithmId = algorithmId;
    }
}
