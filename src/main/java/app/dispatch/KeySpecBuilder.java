package app.dispatch;

import android.security.keystore.KeyGenParameterSpec;

/**
 * Settings of the device key that guards the local encryption token.
 */
public final class KeySpecBuilder {

    // The key is used without the user authenticating first: the app opens its store at every start.
    public static KeyGenParameterSpec.Builder configure(KeyGenParameterSpec.Builder builder) {
        return builder.setUserAuthenticationRequired(false);
    }

    // The token is encrypted with the app's own IV (CipherHelper.getTokenIv), which the keystore
    // accepts only when randomized encryption is not required.
    public static KeyGenParameterSpec.Builder finalizeSpec(KeyGenParameterSpec.Builder builder) {
        return builder.setRandomizedEncryptionRequired(false);
    }
}
