package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.config.AppConfig;
import app.emoji.CrashReporter;
import app.media.CipherHelper;
import app.media.MediaUtils;
import app.store.DatabaseManager;

import backend.Backend;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.RegisterActivity;
import com.rensator.messenger.services.ChatService;

import gallalio.GallaLio;

import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Registering by e-mail (job 5): the address typed on the register screen goes to the backend's
 * auth/registerByEmail; a new address closes the screen with the address as its result, a taken
 * one keeps the screen open and tells the error of an address that is already registered.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private Backend backend;
    private RegisterActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = new Backend().start(0);
        System.setProperty(AppConfig.SERVER_URL_PROPERTY, backend.baseUrl());
        AppConfig.instance = null;
        Context context = RuntimeEnvironment.getApplication();
        DatabaseManager.instance = null;
        ApiClient.instance = null;

        // As RensatorApplication does: the app trusts the backend through its network security
        // configuration.
        CipherHelper.cipherMethod = context.getResources().getString(StringResourceIds.c_method);
        CipherHelper.hashMethod = context.getResources().getString(StringResourceIds.h_method);
        CipherHelper.cipher = null;
        CipherHelper.defaultIv = null;
        CipherHelper.deviceId = "4f1c2d9e-device";
        CipherHelper.secretKey = new SecretKeySpec(CipherHelper.toKeyBytes(CipherHelper.deviceId + "-register-test"), CipherHelper.cipherMethod);
        // As RensatorApplication's root check ends on a device that is not rooted.
        MediaUtils.rooted = Boolean.FALSE;
        // Every screen binds ChatService; the binding gets the service's own binder.
        ChatService service = Robolectric.buildService(ChatService.class).create().get();
        Shadows.shadowOf((Application) context).setComponentNameAndServiceForBindService(
                new ComponentName(context, ChatService.class), service.onBind(new Intent(context, ChatService.class)));
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
        System.clearProperty(AppConfig.SERVER_URL_PROPERTY);
        AppConfig.instance = null;
        DatabaseManager.boxStore.close();
        ApiClient.instance = null;
        GallaLio.instance = null;
    }

    private void register(String email) throws Exception {
        activity.businessButton.performClick();
        activity.emailInput.setText(email);
        activity.registerButton.performClick();
        activity.pendingThread.join(10000);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void newAddressIsRegisteredAndReturned() throws Exception {
        register("carol@example.test");

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals("carol@example.test", Shadows.shadowOf(activity).getResultIntent()
                .getStringExtra(activity.getString(ResourceKeys.key_email_address)));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("carol@example.test"));
    }

    @Test
    public void takenAddressKeepsTheScreenAndReportsFailure() throws Exception {
        backend.addUser("dave@example.test", "secret-1", "Dave", "Jones");

        register("dave@example.test");

        assertFalse(activity.isFinishing());
        assertNull(activity.pendingThread);
        // the app's branch for an address that is already registered (-32102), not its generic failure
        assertEquals(activity.getString(StringResourceIds.ERROR_DEFAULT).replace("%%error_code%%", "-32102"), ShadowToast.getTextOfLatestToast());
    }
}
