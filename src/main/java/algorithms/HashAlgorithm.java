package algorithms;

import org.bouncycastle.bcpg.HashAlgorithmTags;

/**
 * Hash algorithms a key ring can sign with, by their OpenPGP algorithm id.
 */
public enum HashAlgorithm {
    SHA256(HashAlgorithmTags.SHA256);

    public final int algorithmId;

    HashAlgorithm(int algorithmId) {
        this.algorithmId = algorithmId;
    }
}
