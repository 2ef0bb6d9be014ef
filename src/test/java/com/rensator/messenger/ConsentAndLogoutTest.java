package com.rensator.messenger;

import static com.rensator.messenger.PinTest.nextStarted;
import static com.rensator.messenger.SignInGatesTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.StringResourceIds;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import app.config.AppConfig;
import app.emoji.AppPreferences;
import app.emoji.CrashReporter;
import app.store.DatabaseManager;
import app.ui.IdRes;
import backend.Backend;

/**
 * After signing in on the login screen: the main screen asks once for consent to crash and
 * statistics reports, keeps the answer and does not ask again; the menu's logout clears the
 * session and ends on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentAndLogoutTest {
    static Backend backend;
    static String hankJid;
    ActivityController<MainActivity> main;
    AppPreferences prefs;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0);
        hankJid = backend.addUser("hank@example.test", "secret-7", "Hank", "Green");
        System.setProperty(AppConfig.SERVER_URL_PROPERTY, backend.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        System.clearProperty(AppConfig.SERVER_URL_PROPERTY);
    }

    @Before
    public void signIn() throws Exception {
        LoginActivity login = (LoginActivity) StartTest.launch("login");
        login.emailEdit.setText("hank@example.test");
        login.passwordEdit.setText("secret-7");
        login.loginButton.performClick();
        await(login::isFinishing);
        main = Robolectric.buildActivity(MainActivity.class, nextStarted(MainActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        prefs = AppPreferences.getInstance(main.get());
    }

    @Test
    public void consentIsAskedOnceAndTheAnswerKept() throws Exception {
        ReportingConsentActivity consent = Robolectric.buildActivity(ReportingConsentActivity.class, nextStarted(ReportingConsentActivity.class)).setup().get();
        consent.findViewById(IdRes.reporting_give_consent_button).performClick();
        assertTrue(consent.isFinishing());
        assertEquals(1, prefs.getInt(0, ".report_consent"));
        assertEquals(1, CrashReporter.instance.reportLevel);

        main.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        for (android.content.Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(next.getComponent() != null && next.getComponent().getClassName().equals(ReportingConsentActivity.class.getName()));
        }
    }

    @Test
    public void logoutFromTheMenuClearsTheSessionAndEndsOnLogin() throws Exception {
        await(() -> !backend.deviceTokens(hankJid).isEmpty());
        prefs.putString(".draft_message_for_chat_1", "unsent");

        main.get().actionBar.menuButton.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        String title = main.get().getString(StringResourceIds.hash_be1c60ff141aa8e4d09a6030983df602);
        MenuItem logout = null;
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (menu.getMenu().getItem(i).isVisible() && title.contentEquals(menu.getMenu().getItem(i).getTitle())) logout = menu.getMenu().getItem(i);
        }
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(logout);

        await(() -> main.get().isFinishing());
        nextStarted(LoginActivity.class);
        assertFalse(ApiClient.getInstance(main.get()).preferences.hasToken());
        assertTrue(DatabaseManager.getInstance().getAccounts().isEmpty());
        assertEquals("", prefs.getString(".checksum_code", ""));
        assertEquals("", prefs.getString(".draft_message_for_chat_1", ""));
        assertFalse(prefs.getBoolean(".logging_out", false));
        assertTrue(backend.deviceTokens(hankJid).isEmpty());
    }
}
