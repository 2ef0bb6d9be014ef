/*
 * Holds three collaborators from construction and turns two of them into a DispatchWrapper builder
 * on each create call. It also offers a static helper that makes an OpenPGP key pair. create casts
 * context to CallPreferences and second to CodecNode, so these public, reassignable fields must
 * hold those types whenever create runs.
 */
package app.stage;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import org.bouncycastle.jce.spec.ECNamedCurveGenParameterSpec;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPKeyPair;

import app.crypto.ProviderHolder;
import app.keys.KeyGenerationSpec;
import app.media.BaseActivity;
import app.media.CallPreferences;
import app.media.CodecNode;
import app.media.TaskBuilder;
import app.media.TaskSource;
import app.messaging.DispatchWrapper;
import app.task.ErrorCallback;

public final class KeyPairStageFactory implements TaskSource {
    public final Object owner;
    public Object context;

    public KeyPairStageFactory(ErrorCallback task, BaseActivity factory, CodecNode stage
    ) {
        this.owner = task;
        this.context = factory;
        this.second = stage;
    }

    public Object second;

    @Override
    public final TaskBuilder create() {
        // Only context and second reach the builder, with the constant 16; owner plays no part
        // here.
        return new DispatchWrapper(16, (CallPreferences) this.context, (CodecNode) this.second);
    }

    /**
     * Generates a key pair on the P-256 curve for the algorithm of the given key specification.
     */
    public static JcaPGPKeyPair generateKeyPair(
            KeyGenerationSpec configuration)
            throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, PGPException {
        KeyPairGenerator keyPairGenerator =
                KeyPairGenerator.getInstance(configuration
                        .keyType.getAlgorithmName(), ProviderHolder.getProvider());
        // The curve is fixed to P-256 whatever the spec says. A generator for an algorithm that
        // does not accept this curve spec makes initialize throw
        // InvalidAlgorithmParameterException, which propagates to the caller.
        ECNamedCurveGenParameterSpec ecSpec = new ECNamedCurveGenParameterSpec("P-256");
        keyPairGenerator.initialize(ecSpec);
        KeyPair keyPair = keyPairGenerator.generateKeyPair();
        // The new Date() becomes the key's creation time, so it is taken at the moment of the
        // call.
        return new JcaPGPKeyPair(configuration.keyType.getAlgorithm().algorithmId,
                keyPair, new Date());
    }
}
