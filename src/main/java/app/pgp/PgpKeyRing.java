package app.pgp;

import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import algorithms.CipherAlgorithm;
import algorithms.CompressionAlgorithm;
import algorithms.HashAlgorithm;
import identity.KeyIdentifier;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.BCPGOutputStream;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePublicKeyKeyEncryptionMethodGenerator;

/**
 * Encrypts what is written to it for every public key and signs it with every private key: the
 * OpenPGP message goes to output, ASCII armoured when armor is set. close() writes the signatures
 * and ends the message.
 */
public final class PgpKeyRing extends OutputStream {

    private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

    private final OutputStream armorStream;
    private final OutputStream encryptedStream;
    private final PGPEncryptedDataGenerator encryptedGenerator;
    private final PGPCompressedDataGenerator compressedGenerator;
    private final BCPGOutputStream compressedStream;
    private final PGPLiteralDataGenerator literalGenerator;
    private final OutputStream literalStream;
    private final ArrayList<PGPSignatureGenerator> signatureGenerators = new ArrayList<>();
    private boolean closed;

    public PgpKeyRing(OutputStream output, Set<PGPPublicKey> publicKeys, Map<KeyIdentifier, PGPPrivateKey> privateKeys,
            CipherAlgorithm cipherAlgorithm, HashAlgorithm hashAlgorithm, CompressionAlgorithm compressionAlgorithm,
            boolean armor) throws IOException, PGPException {
        armorStream = armor ? new ArmoredOutputStream(output) : null;
        OutputStream target = armor ? armorStream : output;

        encryptedGenerator = new PGPEncryptedDataGenerator(new JcePGPDataEncryptorBuilder(cipherAlgorithm.algorithmId)
                .setWithIntegrityPacket(true).setSecureRandom(new SecureRandom()).setProvider(PROVIDER));
        for (PGPPublicKey publicKey : publicKeys) {
            encryptedGenerator.addMethod(new JcePublicKeyKeyEncryptionMethodGenerator(publicKey).setProvider(PROVIDER));
        }
        encryptedStream = encryptedGenerator.open(target, new byte[1 << 16]);

        compressedGenerator = new PGPCompressedDataGenerator(compressionAlgorithm.algorithmId);
        compressedStream = new BCPGOutputStream(compressedGenerator.open(encryptedStream));

        for (PGPPrivateKey privateKey : privateKeys.values()) {
            PGPSignatureGenerator generator = new PGPSignatureGenerator(new JcaPGPContentSignerBuilder(
                    privateKey.getPublicKeyPacket().getAlgorithm(), hashAlgorithm.algorithmId).setProvider(PROVIDER));
            generator.init(PGPSignature.BINARY_DOCUMENT, privateKey);
            generator.generateOnePassVersion(false).encode(compressedStream);
            signatureGenerators.add(generator);
        }

        literalGenerator = new PGPLiteralDataGenerator();
        literalStream = literalGenerator.open(compressedStream, PGPLiteralData.BINARY, "", new Date(), new byte[1 << 16]);
    }

    @Override
    public void write(int b) throws IOException {
        literalStream.write(b);
        for (PGPSignatureGenerator generator : signatureGenerators) {
            generator.update((byte) b);
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        literalStream.write(buffer, offset, length);
        for (PGPSignatureGenerator generator : signatureGenerators) {
            generator.update(buffer, offset, length);
        }
    }

    @Override
    public void flush() throws IOException {
        literalStream.flush();
    }

    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }
        closed = true;
        literalStream.close();
        literalGenerator.close();
        try {
            // The signatures follow the data in reverse order of their one-pass headers.
            for (int i = signatureGenerators.size() - 1; i >= 0; i--) {
                signatureGenerators.get(i).generate().encode(compressedStream);
            }
        } catch (PGPException e) {
            throw new IOException(e);
        }
        compressedGenerator.close();
        encryptedStream.close();
        encryptedGenerator.close();
        if (armorStream != null) {
            armorStream.close();
        }
    }
}
