package app.keys;

import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;

/**
 * What kind of key pair to generate: the JCA algorithm name and its OpenPGP algorithm.
 */
public final class KeyGenerationSpec {
    public final KeyType keyType;

    public KeyGenerationSpec(KeyType keyType) {
        this.keyType = keyType;
    }

    public enum PublicKeyAlgorithm {
        ECDSA(PublicKeyAlgorithmTags.ECDSA),
        ECDH(PublicKeyAlgorithmTags.ECDH);

        public final int algorithmId;

        PublicKeyAlgorithm(int algorithmId) {
            this.algorithmId = algorithmId;
        }
    }

    /** Signing keys use ECDSA, encryption keys ECDH, both on P-256. */
    public enum KeyType {
        ECDSA("ECDSA", PublicKeyAlgorithm.ECDSA),
        ECDH("ECDH", PublicKeyAlgorithm.ECDH);

        private final String algorithmName;
        private final PublicKeyAlgorithm algorithm;

        KeyType(String algorithmName, PublicKeyAlgorithm algorithm) {
            this.algorithmName = algorithmName;
            this.algorithm = algorithm;
        }

        public String getAlgorithmName() {
            return algorithmName;
        }

        public PublicKeyAlgorithm getAlgorithm() {
            return algorithm;
        }
    }
}
