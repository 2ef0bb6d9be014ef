package com.rensator.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Account;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.config.AppConfig;
import app.emoji.AppPreferences;
import app.media.CipherHelper;
import app.store.DatabaseManager;
import app.text.TextUtil;
import app.ui.ResourceKeys;
import backend.Backend;

/**
 * The login screen's other ways and gates, from the launcher: "forgot password" asks the backend
 * to mail a reset, a retired app version and a blocked client are refused with their notices, and
 * the notice then stops the next try before it reaches the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInGatesTest {
    static Backend backend;
    LoginActivity login;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0);
        backend.addUser("alice@example.test", "secret-1", "Alice", "Smith");
        System.setProperty(AppConfig.SERVER_URL_PROPERTY, backend.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        System.clearProperty(AppConfig.SERVER_URL_PROPERTY);
    }

    @Before
    public void openLogin() throws Exception {
        backend.setMinimumVersion("android", 0);
        login = (LoginActivity) StartTest.launch("login");
        await(() -> login.versionSupportChecked);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(done.getAsBoolean());
    }

    /** The next activity of the given type that the screen started for a result. */
    static ShadowActivity.IntentForResult startedFor(Activity from, Class<? extends Activity> type) throws InterruptedException {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        await(() -> {
            for (ShadowActivity.IntentForResult next; started[0] == null && (next = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(type.getName())) started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    private String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = String.valueOf(shadowOf(dialog).getMessage());
        dialog.dismiss();
        return message;
    }

    private void typeAndLogin(String name, String password) throws InterruptedException {
        login.emailEdit.setText(name);
        login.passwordEdit.setText(password);
        ShadowAlertDialog.reset();
        login.loginButton.performClick();
        await(() -> login.loginButton.isEnabled() && ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    @Test
    public void forgotPasswordMailsAResetAndReturnsToLogin() throws Exception {
        login.forgotPasswordLabel.performClick();
        login.emailEdit.setText("alice@example.test");
        login.loginButton.performClick();
        await(() -> login.mode == 0);

        assertEquals(login.getString(StringResourceIds.hash_e539210b9694898a4f8760b46fc323d4) + " alice@example.test", ShadowToast.getTextOfLatestToast());
        assertEquals("alice@example.test", CipherHelper.decryptDefault(AppPreferences.getInstance(login).getString(".email_last_used", "")));
        assertTrue(backend.passwordResets.containsKey("alice@example.test"));
    }

    @Test
    public void retiredVersionIsRefusedAndStopsTheNextTry() throws Exception {
        backend.retireConsumer("android");
        typeAndLogin("alice@example.test", "secret-1");
        assertEquals(login.getString(StringResourceIds.hash_7d24cde3e65875878b9a9a09719ff091), latestDialogMessage());

        backend.setMinimumVersion("android", 0);
        login.loginButton.performClick();
        assertEquals(login.getString(StringResourceIds.hash_7d24cde3e65875878b9a9a09719ff091), latestDialogMessage());
        assertTrue(login.loginButton.isEnabled());
    }

    @Test
    public void retiredVersionIsNoticedWhenTheScreenOpens() throws Exception {
        backend.retireConsumer("android");
        ShadowAlertDialog.reset();
        login = (LoginActivity) StartTest.launch("login");
        await(() -> login.versionSupportChecked && ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(login.currentVersionSupported);
        assertEquals(login.getString(StringResourceIds.hash_7d24cde3e65875878b9a9a09719ff091), latestDialogMessage());
    }

    @Test
    public void blockedClientIsRefusedAndStopsTheNextTry() throws Exception {
        backend.setMinimumVersion("android", Integer.MAX_VALUE);
        typeAndLogin("alice@example.test", "secret-1");
        assertEquals(login.getString(StringResourceIds.hash_9cd18934c0b62caff928ef5950a30f82), latestDialogMessage());
        assertTrue(login.clientConsumerBlocked);

        login.loginButton.performClick();
        assertEquals(login.getString(StringResourceIds.hash_9cd18934c0b62caff928ef5950a30f82), latestDialogMessage());
    }

    @Test
    public void loginTokenChecksThePasswordOfTheStoredAccount() throws Exception {
        ApiClient client = ApiClient.getInstance(login);
        assertTrue(client.login("alice@example.test", "secret-1"));
        assertTrue(client.persist(false));
        Account account = DatabaseManager.getInstance().findAccountByJid("alice_example.test@localhost");
        // As the account's removal asks: the login screen bound to the stored account, request type 35.
        Intent intent = new Intent(login, LoginActivity.class);
        intent.putExtra(login.getString(ResourceKeys.key_account_id), account.getId());
        intent.putExtra(login.getString(ResourceKeys.key_request_type), 35);
        intent.putExtra(login.getString(ResourceKeys.key_email_address), "alice@example.test");
        login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertEquals(View.GONE, login.emailLayout.getVisibility());
        assertEquals(View.VISIBLE, login.warningLayout.getVisibility());

        typeAndLogin("alice@example.test", "wrong");
        assertEquals(login.getString(StringResourceIds.hash_9ce1c8e91f28895273515c592a8af852), latestDialogMessage());

        typeAndLogin("alice@example.test", "secret-1");
        assertEquals(login.getString(StringResourceIds.DIALOG_ACCOUNT_REMOVE_TITLE), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertTrue(latestDialogMessage().contains(TextUtil.getAccountDisplayName(account)));
        assertTrue(client.preferences.hasToken());
    }

    @Test
    public void registerByEmailThenSignIn() throws Exception {
        login.dontHaveAccountLabel.performClick();
        ShadowActivity.IntentForResult started = startedFor(login, RegisterActivity.class);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();
        register.businessButton.performClick();
        register.emailInput.setText("frank@example.test");
        register.registerButton.performClick();
        register.pendingThread.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(register.isFinishing());
        shadowOf(login).callOnActivityResult(started.requestCode, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals("frank@example.test", login.emailEdit.getStringText());

        // The password comes with the welcome mail.
        login.passwordEdit.setText(backend.welcomeMails.get("frank@example.test"));
        login.loginButton.performClick();
        await(() -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registrationIsOfferedOnlyWhereTheConfigurationAllowsIt() {
        assertEquals(View.VISIBLE, login.dontHaveAccountLabel.getVisibility());
        AppConfig.getInstance().registrationEnabled = false;
        login.setMode(0);
        assertEquals(View.GONE, login.dontHaveAccountLabel.getVisibility());
    }
}
