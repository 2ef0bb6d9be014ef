package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.util.Base64;

import com.rensator.android.library.StringResourceIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import javax.crypto.spec.SecretKeySpec;

/**
 * Local encryption with the key derived the way RensatorApplication derives it when no
 * hardware-backed token is available.
 */
@RunWith(RobolectricTestRunner.class)
public class CipherHelperTest {

    @Before
    public void setUpKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CipherHelper.cipherMethod = app.getResources().getString(StringResourceIds.c_method);
        CipherHelper.hashMethod = app.getResources().getString(StringResourceIds.h_method);
        CipherHelper.cipher = null;
        CipherHelper.digest = null;
        CipherHelper.defaultIv = null;
        CipherHelper.tokenIv = null;
        CipherHelper.deviceId = "4f1c2d9e-device";
        String encoded = Base64.encodeToString(CipherHelper.toKeyBytes(CipherHelper.deviceId + "-signature-platform"), Base64.NO_WRAP);
        CipherHelper.secretKey = new SecretKeySpec(CipherHelper.toKeyBytes(encoded), CipherHelper.cipherMethod);
    }

    @Test
    public void encryptsAndDecryptsBack() {
        String encrypted = CipherHelper.encryptDefault("user@example.org");

        assertNotEquals("user@example.org", encrypted);
        assertEquals("user@example.org", CipherHelper.decryptDefault(encrypted));
    }

    @Test
    public void tokenIvDiffersFromDefaultIv() {
        String encrypted = CipherHelper.encryptToken("a token of more than one block");

        assertEquals("a token of more than one block", CipherHelper.decryptToken(encrypted));
        assertNotEquals("a token of more than one block", CipherHelper.decryptDefault(encrypted));
    }

    @Test
    public void damagedDataDecryptsToEmpty() {
        assertEquals("", CipherHelper.decryptDefault("bm90IGVuY3J5cHRlZA=="));
    }
}
