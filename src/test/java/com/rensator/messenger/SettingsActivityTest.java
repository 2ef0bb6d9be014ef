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
import android.view.View;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.components.OptionText;
import com.rensator.messenger.components.OptionToggle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import app.emoji.AppPreferences;
import app.media.MediaUtils;
import app.model.ChatTarget;
import app.ui.IdRes;

/**
 * The settings screen as a signed-in user reaches it: the main screen's menu, an option, its
 * choice; each choice is stored under the name its reader takes it by and shows again when the
 * screen is opened anew.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsActivityTest extends SignedInTest {
    @Test
    public void choicesAreStoredForTheirReadersAndSurviveReopening() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences prefs = AppPreferences.getInstance(app);
        ShadowSettings.setCanDrawOverlays(true);
        signIn();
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
        // notifications and their sounds: the system's settings of the app's channels (Android 8 on)
        settings.findViewById(IdRes.settings_notifications_settings).performClick();
        Intent channels = shadowOf(settings).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", channels.getAction());
        assertEquals(app.getPackageName(), channels.getStringExtra("android.provider.extra.APP_PACKAGE"));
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
        signIn();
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
