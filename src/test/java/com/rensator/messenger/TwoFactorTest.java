package com.rensator.messenger;

import static com.rensator.messenger.SignInGatesTest.await;
import static com.rensator.messenger.SignInGatesTest.startedFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.components.RoundedButton;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.config.AppConfig;
import app.store.DatabaseManager;
import app.ui.IdRes;
import backend.Backend;

/**
 * Two-factor login from the launcher: an account that must set a TOTP authenticator up gets the
 * set-up screen with the secret and the otpauth: link, and its first token completes the login;
 * an account that has one gets the token screen, where a wrong token is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoFactorTest {
    static Backend backend;
    static String daveJid, erinJid;
    LoginActivity login;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0);
        daveJid = backend.addUser("dave@example.test", "secret-4", "Dave", "Jones");
        erinJid = backend.addUser("erin@example.test", "secret-5", "Erin", "Gray");
        System.setProperty(AppConfig.SERVER_URL_PROPERTY, backend.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        System.clearProperty(AppConfig.SERVER_URL_PROPERTY);
    }

    /** Logs in with the password and opens the two-factor screen that the login asks for. */
    private OtpActivity loginUntilOtp(String name, String password, int requestCode) throws Exception {
        login.emailEdit.setText(name);
        login.passwordEdit.setText(password);
        login.loginButton.performClick();
        ShadowActivity.IntentForResult started = startedFor(login, OtpActivity.class);
        await(() -> login.loginButton.isEnabled());
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(OtpActivity.class, started.intent).setup().get();
    }

    /** Types the token, validates it and hands the screen's result back to the login screen. */
    private void submit(OtpActivity otp, int requestCode, String token) {
        otp.tokenEdit.setText(token);
        otp.findViewById(IdRes.otp_validate_button).performClick();
        assertTrue(otp.isFinishing());
        shadowOf(login).callOnActivityResult(requestCode, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());
    }

    /** What the authenticator app shows now. */
    private static String token(String secret) {
        return Backend.totp(secret, System.currentTimeMillis() / 30000L);
    }

    @Test
    public void setUpShowsTheSecretAndItsFirstTokenLogsIn() throws Exception {
        backend.requireTotp(daveJid);
        login = (LoginActivity) StartTest.launch("login");
        OtpActivity otp = loginUntilOtp("dave@example.test", "secret-4", 31);

        String secret = String.valueOf(otp.secretText.getText());
        assertTrue(secret.matches("[A-Z2-7]{16}"));
        assertNotNull(OtpActivity.qrCodeBitmap);
        ((RoundedButton) otp.findViewById(IdRes.otp_add_token_button)).performClick();
        Intent authenticator = shadowOf(otp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, authenticator.getAction());
        assertTrue(authenticator.getDataString().startsWith("otpauth://totp/"));
        assertTrue(authenticator.getDataString().contains("secret=" + secret));

        submit(otp, 31, token(secret));
        await(() -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ApiClient.getInstance(login).preferences.hasToken());
        assertNotNull(DatabaseManager.getInstance().findAccountByJid(daveJid));
    }

    @Test
    public void tokenScreenRefusesAWrongTokenAndTakesTheRightOne() throws Exception {
        String secret = backend.enableTotp(erinJid);
        login = (LoginActivity) StartTest.launch("login");
        OtpActivity otp = loginUntilOtp("erin@example.test", "secret-5", 32);
        assertEquals(View.GONE, otp.secretText.getVisibility());

        String now = token(secret);
        submit(otp, 32, now.equals("000000") ? "111111" : "000000");
        String refused = login.getString(StringResourceIds.hash_f52bb0749d3e65676de459bab9734370);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && refused.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertTrue(login.loginButton.isEnabled());
        assertFalse(login.isFinishing());
        assertFalse(ApiClient.getInstance(login).preferences.hasToken());

        otp = loginUntilOtp("erin@example.test", "secret-5", 32);
        submit(otp, 32, token(secret));
        await(() -> login.isFinishing());
        assertTrue(ApiClient.getInstance(login).preferences.hasToken());
    }
}
