package com.rensator.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.components.OptionText;
import com.rensator.messenger.components.OptionToggle;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;

import app.config.AppConfig;
import app.emoji.AppPreferences;
import app.media.MediaUtils;
import app.model.ChatTarget;
import app.ui.ChatBaseActivity;
import app.ui.IdRes;
import app.ui2.PanelPopup;
import backend.Backend;

/**
 * The settings screen as a signed-in user reaches it: the main screen's menu, an option, its
 * choice; each choice is stored under the name its reader takes it by and shows again when the
 * screen is opened anew.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsActivityTest {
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

    /** Signs in, starts from the launcher and picks the menu item with this title on the main screen. */
    static Activity openFromMainMenu(int title, String shot) throws Exception {
        backend.addUser("alice", "secret-1", "Alice", "Smith");
        assertTrue(ApiClient.getInstance(RuntimeEnvironment.getApplication()).login("alice", "secret-1"));
        ChatBaseActivity main = (ChatBaseActivity) StartTest.launch("start-account");
        main.provideActionBar().menuButton.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            if (item.isVisible() && item.getTitle().toString().equals(main.getString(title))) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
            }
        }
        return next(main, shot);
    }

    /** The screen the activity started last, created and shown. */
    static Activity next(Activity from, String shot) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        if (shot != null) StartTest.save(screen, shot);
        return screen;
    }

    /** Taps the row with this text in the open choice panel, then its button. */
    static void choose(String text) {
        View row = find(PanelPopup.settingsPanelLayout, text);
        row.performClick();
        find(PanelPopup.settingsPanelLayout, RuntimeEnvironment.getApplication().getString(StringResourceIds.picker_panel_button)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void choicesAreStoredForTheirReadersAndSurviveReopening() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences prefs = AppPreferences.getInstance(app);
        ShadowSettings.setCanDrawOverlays(true);
        SettingsActivity settings = (SettingsActivity) openFromMainMenu(StringResourceIds.hash_2dbd104f493c2aa21050d0ad21dba1a4, "settings");

        // downloads: ChatService downloads attachments on Wi-Fi only
        settings.autoDownloadOption.performClick();
        choose(app.getString(StringResourceIds.optionWifi));
        assertEquals("WIFI", prefs.getStringSetting(".download_attachments", ""));
        // photo upload quality: ChatView sends photos in the chosen quality
        View photoQuality = settings.findViewById(IdRes.setting_photo_upload_quality);
        photoQuality.performClick();
        choose(app.getString(StringResourceIds.hash_496b20312f35d7d128f2e05c04d9025d));
        assertEquals(ChatTarget.HIGH, ChatTarget.values()[prefs.getInt(-1, ".upload_photo_quality")]);
        // call screen: CallNotifyActivity vibrates unless switched off
        settings.findViewById(IdRes.setting_conference_vibrate).performClick();
        assertFalse(prefs.getBooleanSetting(".call_notification_vibrate", true));
        // call sound, from the system's ringtone picker
        settings.conferenceRingtoneOption.performClick();
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), prefs.getStringSetting(".call_notification_sound", ""));
        // statistics consent, given on its own screen
        settings.statisticsConsentOption.performClick();
        Intent consentIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
        ReportingConsentActivity consent = Robolectric.buildActivity(ReportingConsentActivity.class, consentIntent).setup().get();
        consent.findViewById(IdRes.reporting_give_consent_button).performClick();
        shadowOf(settings).receiveResult(consentIntent, shadowOf(consent).getResultCode(), null);
        assertEquals(1, prefs.getIntSetting(0, ".report_consent"));
        StartTest.save(settings, "settings-chosen");

        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(app.getString(StringResourceIds.hash_7b1d3fa8952b7c2149e8f14c9fd94f91), reopened.autoDownloadOption.getChosen());
        assertEquals(app.getString(StringResourceIds.hash_496b20312f35d7d128f2e05c04d9025d),
                ((OptionText) reopened.findViewById(IdRes.setting_photo_upload_quality)).getChosen());
        assertFalse(((OptionToggle) reopened.findViewById(IdRes.setting_conference_vibrate)).toggleButton.on);
        assertEquals(app.getString(StringResourceIds.hash_0809740c3dae22fd94fb5a4ce192d088), reopened.statisticsConsentOption.getChosen());
    }

    /**
     * Turning the PIN off on the settings screen (the PIN screen confirms) rewrites the checksum of
     * the PIN settings, so the next sync goes on; PIN settings changed without it log out there.
     */
    @Test
    public void pinSettingsChecksumLogsOutOnMismatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences prefs = AppPreferences.getInstance(app);
        // a PIN in use, as the PIN screen leaves it
        prefs.putStringSetting(".pin_code", "1234");
        prefs.putBooleanSetting(".use_pin", true);
        prefs.putStringSetting(".checksum_code", MediaUtils.computePinHash(app));
        SettingsActivity settings = (SettingsActivity) openFromMainMenu(StringResourceIds.hash_2dbd104f493c2aa21050d0ad21dba1a4, null);
        assertTrue(settings.usePinToggle.toggleButton.on);

        settings.usePinToggle.performClick();
        Intent pin = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(PinActivity.class.getName(), pin.getComponent().getClassName());
        shadowOf(settings).receiveResult(pin, Activity.RESULT_OK, null);
        assertFalse(prefs.getBooleanSetting(".use_pin", true));
        assertEquals(View.GONE, settings.changePinLayout.getVisibility());
        ApiClient client = ApiClient.getInstance(app);
        assertTrue(client.persist(false));
        assertEquals(MediaUtils.computePinHash(app), prefs.getStringSetting(".checksum_code", ""));

        // the PIN switched back on behind the app's back
        prefs.putBooleanSetting(".use_pin", true);
        assertFalse(client.persist(false));
        assertEquals("", prefs.getStringSetting(".checksum_code", ""));
        assertFalse(prefs.getBooleanSetting(".use_pin", false));
    }
}
