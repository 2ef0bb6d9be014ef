package algorithms;

import org.bouncycastle.bcpg.CompressionAlgorithmTags;

/**
 * Compression a key ring applies before encrypting, by its OpenPGP algorithm id.
 */
public enum CompressionAlgorithm {
    UNCOMPRESSED(CompressionAlgorithmTags.UNCOMPRESSED);

    public final int algorithmId;

    CompressionAlgorithm(int algorithmId) {
        this.algorithmId = algorithmId;
    }
}
