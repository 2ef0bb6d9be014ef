package com.rensator.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionEntry;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.rensator.android.library.ApiClient;
import com.rensator.messenger.services.ChatService;

import java.util.Set;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.AppConfig;
import app.emoji.AppPreferences;
import app.ui.ResourceKeys;
import backend.Backend;

/**
 * Managed-device settings as an administrator sets them through the device's RestrictionsManager:
 * read as the app starts, they preset the login screen and disable screenshots and menus.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagedSettingsTest {
    static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0);
        System.setProperty(AppConfig.SERVER_URL_PROPERTY, backend.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        System.clearProperty(AppConfig.SERVER_URL_PROPERTY);
    }

    private static Bundle restrictions(Object... keysAndValues) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = app.getString((Integer) keysAndValues[i]);
            if (keysAndValues[i + 1] instanceof Boolean) bundle.putBoolean(key, (Boolean) keysAndValues[i + 1]);
            else bundle.putString(key, (String) keysAndValues[i + 1]);
        }
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(bundle);
        return bundle;
    }

    /** Starts from the launcher; the restrictions are read on their own thread as RootActivity opens. */
    private static Activity launch(String setting) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChatService service = Robolectric.setupService(ChatService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatService.class),
                service.onBind(new Intent(app, ChatService.class)));
        Activity root = Robolectric.buildActivity(RootActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        for (int i = 0; i < 50 && AppPreferences.getInstance(app).getStringSetting(setting, null) == null; i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(root).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void presetUserNameAndDomainShowOnTheLoginScreen() throws Exception {
        restrictions(ResourceKeys.key_restriction_username, "jdoe", ResourceKeys.key_restriction_login_domain, "CORP");
        LoginActivity login = (LoginActivity) launch(".email_last_used");
        assertEquals("CORP\\jdoe", login.emailEdit.getText().toString());
        assertEquals(View.VISIBLE, login.emailEdit.getVisibility());
    }

    @Test
    public void presetIdentityProviderOpensTheSingleSignOnLogin() throws Exception {
        restrictions(ResourceKeys.key_restriction_sso_provider, "Alpha Corp");
        LoginActivity login = (LoginActivity) launch(".saml_domain_last_used");
        assertEquals(1, login.mode);
        assertEquals("Alpha Corp", login.samlEdit.getStringText());
        assertEquals(View.VISIBLE, login.samlEdit.getVisibility());
    }

    @Test
    public void screenshotsAndMainMenuAreDisabled() throws Exception {
        backend.addUser("alice", "secret-a", "Alice", "Smith");
        assertTrue(ApiClient.getInstance(RuntimeEnvironment.getApplication()).login("alice", "secret-a"));
        restrictions(ResourceKeys.key_restriction_disable_screenshots, true, ResourceKeys.key_restriction_disable_main_menu, true,
                ResourceKeys.key_restriction_username, "alice");
        MainActivity main = (MainActivity) launch(".email_last_used");
        assertNotEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        assertEquals(View.GONE, main.actionBar.menuButton.getVisibility());
        assertEquals(View.VISIBLE, main.actionBar.statusButton.getVisibility());
    }

    /** An administrator's console offers the restrictions that the manifest declares: each one the code reads. */
    @Test
    public void manifestDeclaresEveryRestrictionTheAppReads() {
        Application app = RuntimeEnvironment.getApplication();
        Set<String> declared = new TreeSet<>();
        for (RestrictionEntry entry : ((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).getManifestRestrictions(app.getPackageName())) {
            declared.add(entry.getKey());
        }
        Set<String> read = new TreeSet<>();
        for (int id : new int[] {ResourceKeys.key_restriction_disable_chat_options, ResourceKeys.key_restriction_disable_main_menu,
                ResourceKeys.key_restriction_disable_new_menu, ResourceKeys.key_restriction_disable_screenshots,
                ResourceKeys.key_restriction_disable_status_menu, ResourceKeys.key_restriction_login_domain,
                ResourceKeys.key_restriction_simple_call_notify_screen, ResourceKeys.key_restriction_sso_provider,
                ResourceKeys.key_restriction_username}) {
            read.add(app.getString(id));
        }
        assertEquals(read, declared);
    }
}
