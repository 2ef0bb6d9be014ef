package app.media;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

/**
 * Calls made only from API 23 on: theme colours, the fingerprint permission and sensor, and the
 * keystore key spec.
 */
public final class FingerprintHelper {

    public static int getColor(Resources resources, int res) {
        return resources.getColor(res, null);
    }

    // 0 (PackageManager.PERMISSION_GRANTED) when the app may use the fingerprint sensor.
    public static int checkFingerprintState(Context context) {
        return context.checkSelfPermission("android.permission.USE_FINGERPRINT");
    }

    // Starts listening without a crypto object; the callback hears the result until cancelSignal fires.
    public static void authenticate(FingerprintManager fingerprintManager, CancellationSignal cancelSignal, FingerprintManager.AuthenticationCallback callback) {
        fingerprintManager.authenticate(null, cancelSignal, 0, callback, null);
    }

    // A spec builder for a key under alias that encrypts and decrypts.
    public static KeyGenParameterSpec.Builder newKeySpecBuilder(String alias) {
        return new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);
    }
}
