/*
 * Builds the settings screen from stored preferences and keeps it in step with the results of the
 * screens it opens. onCreate reads each setting through prefs and sets the matching rows' titles
 * and toggles. It hides rows that the platform version, account or configuration rules out. Each
 * row gets either a SettingsClickListener with an action number or a SettingsClickListener2 bound
 * to a preference key. Ringtone picking goes through pickRingtone, whose request codes come back
 * to onActivityResult one lower; PIN, consent and overlay-permission results arrive there too.
 * popupWindows is a stack that the back key unwinds before leaving.
 */
package com.rensator.messenger;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.components.CustomTextView;
import com.rensator.messenger.components.OptionText;
import com.rensator.messenger.components.OptionToggle;

import java.util.ArrayList;

import app.config.AppConfig;
import theme.ThemeColor;

import app.emoji.AccountFeatures;
import app.emoji.AppPreferences;

import colors.ColorUtils;

import app.media.MediaUtils;

import t1.BaseActivity;
import app.ui.DimenIds;
import app.ui.IdRes;
import app.ui.LayoutIds;
import app.ui.ResourceKeys;
import app.ui.SettingsClickListener;
import app.ui.SettingsClickListener2;

public class SettingsActivity extends BaseActivity {

    public static final int NO_REQUEST_CODE;

    static {
        NO_REQUEST_CODE = 0;
    }

    public RelativeLayout settingsLayout;

    public OptionText autoDownloadOption;

    /**
     * usePinToggle and changePinLayout are fields because onActivityResult flips them after the
     * PIN screens return; the change row is visible only while the toggle is on.
     */
    public OptionToggle usePinToggle;
    public LinearLayout changePinLayout;

    public OptionText messagePriorityOption;
    /**
     * The conversation and group rows are assigned only below Android O, so they stay null on
     * newer versions; onActivityResult checks each for null before updating it.
     */
    public OptionText conversationRingtoneOption;
    public OptionText groupRingtoneOption;
    public OptionText conferenceRingtoneOption;

    public LinearLayout notificationsLayout;

    /**
     * A GONE toggle marks the call section as disabled, and setConferenceScreenVisible relies on
     * that to keep the section hidden.
     */
    public OptionToggle conferenceUseScreen;
    public LinearLayout conferenceScreenLayout;

    public OptionText statisticsConsentOption;

    /**
     * Open popups in the order shown; the back key dismisses the last one first.
     */
    public ArrayList<PopupWindow> popupWindows;

    /**
     * Does nothing until prefs and both views exist, or when the call section was hidden in
     * onCreate. Otherwise the toggle and the screen layout follow visible together; for example,
     * false turns the toggle off and hides the layout. The stored preference is not written here.
     */
    public final void setConferenceScreenVisible(final boolean visible) {
        if(prefs == null || conferenceUseScreen == null || conferenceScreenLayout == null) return;

        if(conferenceUseScreen.getVisibility() == View.GONE) return;

        conferenceUseScreen.setOn(visible);
        if(visible)
            conferenceScreenLayout.setVisibility(View.VISIBLE);
        else
            conferenceScreenLayout.setVisibility(View.GONE);
    }

    /**
     * Falls back to a fixed string resource when uri is null or the system cannot resolve a
     * ringtone or title for it, so the result is never null.
     */
    public final String getRingtoneTitle(final Uri uri) {
        String name = null;
        if(uri != null) {
            final Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
            if(ringtone != null)
                name = ringtone.getTitle(this);
        }
        if(name == null) name = getResources().getString(StringResourceIds.hash_db513c191c158ff36c342a2e455854cc);
        return name;
    }

    /**
     * Turns a stored sound preference into a title. "none" means no sound and yields the fallback
     * title, an empty string means the system default of the given type, and any other value is
     * parsed as a URI. For example, "" with TYPE_RINGTONE shows the default ringtone's title. pref
     * must not be null.
     */
    public final String getRingtoneTitleForPref(final int type, final String pref) {
        Uri uri = null;
        if(!pref.equals("none")) {
            if (pref.isEmpty()) {
                uri = RingtoneManager.getDefaultUri(type);
            } else {
                uri = Uri.parse(pref);
            }
        }
        return getRingtoneTitle(uri);
    }

    public final void pickRingtone(final int requestCode) {
        // Only codes 14 (message sound), 15 (group sound) and 16 (call sound) are handled; any
        // other code returns without opening a picker.
        if(requestCode != 15 && requestCode != 14 && requestCode != 16) return;

        String prefKey = null;
        // Uses the notification type unless the call sound is being picked, which switches to the
        // ringtone list.
        int type = RingtoneManager.TYPE_NOTIFICATION;
        String pref = null;
        if(requestCode == 14) {
            prefKey = ".new_message_notification_sound";
            // Each branch reads with an empty default, so pref is non-null for the checks below.
            pref = prefs.getStringSetting(prefKey, "");
        } else if(requestCode == 15) {
            prefKey = ".new_group_notification_sound";
            pref = prefs.getStringSetting(prefKey, "");
        } else if(requestCode == 16) {
            prefKey = ".call_notification_sound";
            type = RingtoneManager.TYPE_RINGTONE;
            pref = prefs.getStringSetting(prefKey, "");
        }

        final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, type);

        Uri uri = null;
        // Same mapping as getRingtoneTitleForPref; for "none" no existing-URI extra is added to
        // the picker intent.
        if(pref.equals("none")) {
            uri = null;
        } else if (pref.isEmpty()) {
            uri = RingtoneManager.getDefaultUri(type);
        } else {
            uri = Uri.parse(pref);
        }

        if(uri != null) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
        }

        // The result arrives one code lower: 14 returns as 13 (message sound), 15 as 14 (group
        // sound) and 16 as 15 (call sound), matching the branches in onActivityResult.
        startActivityForResult(intent, requestCode - 1);
    }

    @Override
    public final int getThemeColorIndex() {
        return ColorUtils.getThemeColor(ThemeColor.MAIN);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_settings);

        // Created here before any click can add a popup; onKeyDown reads the list without a null
        // check.
        if(popupWindows == null) popupWindows = new ArrayList<>();

        settingsLayout = (RelativeLayout) findViewById(IdRes.settings_layout);

        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        final int screenWidth = displayMetrics.widthPixels;

        final int listMaxWidth = getResources().getDimensionPixelSize(DimenIds.list_max_width);
        // The list width is capped at list_max_width. For example, a 1080 px screen with a 600 px
        // maximum gives 600, while a 480 px screen keeps 480.
        final int layoutWidth = Math.min(listMaxWidth, screenWidth);

        final LinearLayout scrollLayout = (LinearLayout) findViewById(IdRes.settings_scroll_layout);
        // Changing the width in the existing params takes effect because it happens before the
        // first layout pass.
        scrollLayout.getLayoutParams().width = layoutWidth;

        // Top bar - start

        final ImageView backButton = (ImageView) findViewById(IdRes.settings_back_button);
        ColorUtils.applyThemeColor(backButton, ThemeColor.MAIN, ThemeColor.MAIN_ACTIVE);
        backButton.setOnClickListener(new SettingsClickListener(this, 4));

        final CustomTextView topLabel = (CustomTextView) findViewById(IdRes.settings_top_label);
        topLabel.setBackgroundColor(ColorUtils.getThemeColor(ThemeColor.MAIN));

        // Top bar - stop

        final CustomTextView profileCategory = (CustomTextView) findViewById(IdRes.settings_category_profile);
        profileCategory.setLight(true);

        final CustomTextView profileSettings = (CustomTextView) findViewById(IdRes.settings_profile_settings);
        profileSettings.setOnClickListener(new SettingsClickListener(this, 5));

        final CustomTextView generalCategory = (CustomTextView) findViewById(IdRes.settings_category_general);
        generalCategory.setLight(true);

        // Custom settings - start

        // Auto-download - start

        final String downloadAttachmentsSetting = prefs.getStringSetting(".download_attachments", "");

        int downloadTitleRes = StringResourceIds.hash_b092e22b0fbe4cd8b900adc3c88242ba;
        // Any stored value other than "WIFI" or "ALWAYS", including the empty default, keeps the
        // first title.
        if(downloadAttachmentsSetting.equals("WIFI")) {
            downloadTitleRes = StringResourceIds.hash_7b1d3fa8952b7c2149e8f14c9fd94f91;
        } else if(downloadAttachmentsSetting.equals("ALWAYS")) {
            downloadTitleRes = StringResourceIds.hash_5c5ef9256b5a49c9d8803bf1ad8025d3;
        }
        autoDownloadOption = (OptionText) findViewById(IdRes.setting_auto_download);
        autoDownloadOption.setText(StringResourceIds.hash_6ee8d34bb3d9a9045610f9ba9c075181);
        autoDownloadOption.setChosen(downloadTitleRes);
        autoDownloadOption.setOnClickListener(new SettingsClickListener(this, 0));
        // Auto-download - stop

        // Photo upload quality - start

        final int imageQuality = prefs.getIntSetting(-1, ".upload_photo_quality");
        // Quality mapping: 1, 3 and 4 pick their own titles, 2 keeps the initial title, and every
        // other value, including the -1 default for an unset setting, picks the last one. The
        // video block below uses the same mapping.
        int photoQualityTitleRes = StringResourceIds.hash_1c1d0845a44a600d5e12ebc3a2cb6eda;
        if(imageQuality == 1) photoQualityTitleRes = StringResourceIds.hash_fee1c92785b2798bf5663cc2f19a61f1;
        else if(imageQuality == 3) photoQualityTitleRes = StringResourceIds.hash_496b20312f35d7d128f2e05c04d9025d;
        else if(imageQuality == 4) photoQualityTitleRes = StringResourceIds.hash_9be64f5cbde740574d2ea9cdf2dd8eb1;
        else if(imageQuality != 2) photoQualityTitleRes = StringResourceIds.hash_089fa464cc099fa7a738aba63edabb8c;

        final OptionText photoQualityOption = (OptionText) findViewById(IdRes.setting_photo_upload_quality);
        photoQualityOption.setText(StringResourceIds.hash_96e6a9c0c3d86702a9cdaf84850b82d8);
        photoQualityOption.setChosen(photoQualityTitleRes);
        // Unlike the numbered actions, this listener is bound to the preference key and to the row
        // itself.
        photoQualityOption.setOnClickListener(
                new SettingsClickListener2(this, ".upload_photo_quality", photoQualityOption));
        // Photo upload quality - stop

        // Video upload quality - start

        final int videoQuality = prefs.getIntSetting(-1, ".upload_video_quality");
        int videoQualityTitleRes = StringResourceIds.hash_1c1d0845a44a600d5e12ebc3a2cb6eda;
        if(videoQuality == 1) videoQualityTitleRes = StringResourceIds.hash_fee1c92785b2798bf5663cc2f19a61f1;
        else if(videoQuality == 3) videoQualityTitleRes = StringResourceIds.hash_496b20312f35d7d128f2e05c04d9025d;
        else if(videoQuality == 4) videoQualityTitleRes = StringResourceIds.hash_9be64f5cbde740574d2ea9cdf2dd8eb1;
        else if(videoQuality != 2) videoQualityTitleRes = StringResourceIds.hash_089fa464cc099fa7a738aba63edabb8c;

        final OptionText videoQualityOption = (OptionText) findViewById(IdRes.setting_video_upload_quality);
        videoQualityOption.setText(StringResourceIds.hash_f117c61ed4213fb907554826bac0afb3);
        videoQualityOption.setChosen(videoQualityTitleRes);
        videoQualityOption.setOnClickListener(
                new SettingsClickListener2(this, ".upload_video_quality", videoQualityOption));
        // Video upload quality - stop

        // Pin code - start
        final LinearLayout usePinLayout = (LinearLayout) findViewById(IdRes.settings_use_pin_layout);
        // When the account requires a PIN, the switch row is hidden entirely, so it cannot be
        // turned off here.
        if(AccountFeatures.getInstance(this).isPinRequired()) usePinLayout.setVisibility(View.GONE);

        final boolean usePin = prefs.getBooleanSetting(".use_pin", false);
        usePinToggle = (OptionToggle) findViewById(IdRes.setting_use_pin);
        usePinToggle.setText(StringResourceIds.hash_246063138d1e14574cc52f56e97fca25);
        usePinToggle.setOn(usePin);
        usePinToggle.setOnClickListener(new SettingsClickListener(this, 1));

        changePinLayout = (LinearLayout) findViewById(IdRes.settings_change_pin_layout);
        // The change-PIN row shows only while .use_pin is on; onActivityResult toggles it
        // afterwards.
        if(!usePin) changePinLayout.setVisibility(View.GONE);

        final CustomTextView changePinButton = (CustomTextView) findViewById(IdRes.setting_change_pin);
        changePinButton.setOnClickListener(new SettingsClickListener(this, 2));
        // Pin code - stop

        // Custom settings - stop

        final CustomTextView notificationsCategory = (CustomTextView) findViewById(IdRes.settings_category_notifications);
        notificationsCategory.setLight(true);

        final CustomTextView notificationsSettings = (CustomTextView) findViewById(IdRes.settings_notifications_settings);
        messagePriorityOption = (OptionText) findViewById(IdRes.setting_message_notification_priority);
        notificationsLayout = (LinearLayout) findViewById(IdRes.settings_notifications_layout);

        // From Android O onward, the per-app notification rows are hidden and only the
        // notifications-settings row (action 6) is shown. Below O the reverse holds, and the rows
        // are built from stored values.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationsSettings.setOnClickListener(new SettingsClickListener(this, 6));

            messagePriorityOption.setVisibility(View.GONE);
            notificationsLayout.setVisibility(View.GONE);
        } else {
            notificationsSettings.setVisibility(View.GONE);

            int priorityTitleRes = StringResourceIds.hash_1c1d0845a44a600d5e12ebc3a2cb6eda;
            // Priority 0 is the default and keeps the initial title; 1 and 2 pick their own
            // titles, and 2 also hides notificationsLayout.
            final int messageNotificationPriority = prefs.getIntSetting(0, ".message_notification_priority");
            if (messageNotificationPriority == 1) {
                priorityTitleRes = StringResourceIds.hash_960b44c579bc2f6818d2daaf9e4c16f0;
            } else if (messageNotificationPriority == 2) {
                priorityTitleRes = StringResourceIds.hash_b48611666be79b5bffcc011ef7b5c4d7;
                notificationsLayout.setVisibility(View.GONE);
            }

            messagePriorityOption.setText(StringResourceIds.hash_9e8a7da2acd53475975a42ed63c01e4f);
            // Passed as a resolved string rather than a resource id, unlike the rows above.
            messagePriorityOption.setChosen(getResources().getString(priorityTitleRes));
            messagePriorityOption.setOnClickListener(new SettingsClickListener(this, 3));

            final boolean maskNotifications = prefs.getBooleanSetting(".mask_notifications", false);
            final OptionToggle maskNotificationsToggle = (OptionToggle) findViewById(IdRes.setting_mask_notifications);
            maskNotificationsToggle.setText(StringResourceIds.hash_b7638d699237e3e79a28be04490979d5);
            maskNotificationsToggle.setOn(maskNotifications);
            maskNotificationsToggle.setOnClickListener(new SettingsClickListener2(this, maskNotificationsToggle, ".mask_notifications"));

            final boolean vibrateOnMessage = prefs.getBooleanSetting(".new_message_notification_vibrate", true);
            final OptionToggle vibrateNotificationsToggle = (OptionToggle) findViewById(IdRes.setting_vibrate_message_notification);
            vibrateNotificationsToggle.setText(StringResourceIds.hash_0b3b85005a9f710cd7d1670903018b24);
            vibrateNotificationsToggle.setOn(vibrateOnMessage);
            vibrateNotificationsToggle.setOnClickListener(new SettingsClickListener2(this, vibrateNotificationsToggle, ".new_message_notification_vibrate"));

            final String newGroupSoundPref = prefs.getStringSetting(".new_group_notification_sound", "");
            groupRingtoneOption = (OptionText) findViewById(IdRes.setting_group_ringtone);
            groupRingtoneOption.setText(AppConfig.getInstance().groupRingtoneTitle);
            // Titles come from getRingtoneTitleForPref, so an empty preference shows the default
            // notification sound and "none" shows the fallback title.
            groupRingtoneOption.setChosen(getRingtoneTitleForPref(RingtoneManager.TYPE_NOTIFICATION, newGroupSoundPref));
            groupRingtoneOption.setOnClickListener(new SettingsClickListener(this, 7));

            final String newMessageSoundPref = prefs.getStringSetting(".new_message_notification_sound", "");
            conversationRingtoneOption = (OptionText) findViewById(IdRes.setting_conversation_ringtone);
            conversationRingtoneOption.setText(StringResourceIds.hash_6d619a551b2297bbb585b497325e2458);
            conversationRingtoneOption.setChosen(getRingtoneTitleForPref(RingtoneManager.TYPE_NOTIFICATION, newMessageSoundPref));
            conversationRingtoneOption.setOnClickListener(new SettingsClickListener(this, 8));
        }

        final CustomTextView conferenceCategory = (CustomTextView) findViewById(IdRes.settings_category_video_call);
        final boolean useScreenPref = prefs.getBooleanSetting(".call_notification_use_screen", true);
        conferenceUseScreen = (OptionToggle) findViewById(IdRes.setting_conference_use_screen);
        conferenceScreenLayout = (LinearLayout) findViewById(IdRes.settings_conference_screen_layout);
        // The key comes from AppPreferences.getVersionSettingKey. When it is true, the whole call
        // section is hidden, which also makes setConferenceScreenVisible a no-op.
        boolean disableCallNotify = prefs.getBooleanSetting(AppPreferences.getVersionSettingKey("disableCallNotifyScreen", "checked"), false);

        if(disableCallNotify) {
            conferenceCategory.setVisibility(View.GONE);
            conferenceUseScreen.setVisibility(View.GONE);
            conferenceScreenLayout.setVisibility(View.GONE);
        } else {
            conferenceCategory.setLight(true);

            conferenceUseScreen.setText(StringResourceIds.hash_e27dec80fc02c3916c18c984cc875355);
            conferenceUseScreen.setOn(useScreenPref);
            conferenceUseScreen.setOnClickListener(new SettingsClickListener(this, 9));
            // With the full-screen option off, the dependent layout starts hidden.
            if(!useScreenPref) {
                conferenceScreenLayout.setVisibility(View.GONE);
            }
        }

        // The call ringtone row is built on every platform version, unlike the two ringtone rows
        // above.
        final String conferenceSoundPref = prefs.getStringSetting(".call_notification_sound", "");
        conferenceRingtoneOption = (OptionText) findViewById(IdRes.setting_conference_ringtone);
        conferenceRingtoneOption.setText(StringResourceIds.hash_6677c6e007f4553fb0252bc1b56bf090);
        // An empty preference shows a fixed string here instead of the default ringtone's title
        // that getRingtoneTitleForPref would give.
        if (conferenceSoundPref.isEmpty()) {
            conferenceRingtoneOption.setChosen(StringResourceIds.hash_7a1920d61156abc05a60135aefe8bc67);
        } else {
            conferenceRingtoneOption.setChosen(getRingtoneTitleForPref(RingtoneManager.TYPE_RINGTONE, conferenceSoundPref));
        }
        conferenceRingtoneOption.setOnClickListener(new SettingsClickListener(this, 10));

        final boolean vibrateOnCall = prefs.getBooleanSetting(".call_notification_vibrate", true);
        final OptionToggle vibrateOnCallToggle = (OptionToggle) findViewById(IdRes.setting_conference_vibrate);
        vibrateOnCallToggle.setText(StringResourceIds.hash_57b576b33dcb9d2ac9486ba3a051b71b);
        vibrateOnCallToggle.setOn(vibrateOnCall);
        vibrateOnCallToggle.setOnClickListener(new SettingsClickListener2(this, vibrateOnCallToggle, ".call_notification_vibrate"));

        final CustomTextView statisticsCategory = (CustomTextView) findViewById(IdRes.settings_category_statistics);
        statisticsCategory.setLight(true);

        statisticsConsentOption = (OptionText) findViewById(IdRes.setting_statistics_consent);

        // When reporting is disabled in AppConfig, the statistics rows are hidden and get no
        // listener.
        if (!AppConfig.getInstance().reportingEnabled) {
            // Reporting is not enabled
            statisticsCategory.setVisibility(View.GONE);
            statisticsConsentOption.setVisibility(View.GONE);
        } else {
            statisticsConsentOption.setText(StringResourceIds.hash_3e9b2fddcb1fac192378b683b6e87f59);

            final int reportConsent = prefs.getIntSetting(0, ".report_consent");
            // Any non-zero level counts as consent; the same check runs again when request code 34
            // returns.
            if (reportConsent == 0) {
                // No consent given
                statisticsConsentOption.setChosen(StringResourceIds.hash_0238864729430361a6877dd0edfb2df2);
            } else {
                // Consent given
                statisticsConsentOption.setChosen(StringResourceIds.hash_0809740c3dae22fd94fb5a4ce192d088);
            }

            statisticsConsentOption.setOnClickListener(new SettingsClickListener(this, 11));
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first dismisses the most recently added popup and consumes the key; only with no
        // popups open does the base class handle it.
        if(keyCode == KeyEvent.KEYCODE_BACK && popupWindows.size() > 0) {
            final PopupWindow popupWindow = popupWindows.get(popupWindows.size() - 1);
            popupWindow.dismiss();
            popupWindows.remove(popupWindow);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if(prefs != null) {
            // Acts only when the stored preference is on. The toggle and layout are then set from
            // whether the app may draw over other apps, so a revoked permission turns them off on
            // return. The preference itself is left as stored.
            final boolean useScreenPref = prefs.getBooleanSetting(".call_notification_use_screen", true);
            if(useScreenPref) {
                // Check if draw over apps permission has been granted
                setConferenceScreenVisible(Settings.canDrawOverlays(this));
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 18 comes back from PIN setup. Success turns the PIN on, and a failure turns it
        // off only when the account does not require one; otherwise the views are left as they
        // were.
        if(requestCode == 18) {
            if(resultCode == RESULT_OK) {
                usePinToggle.setOn(true);
                changePinLayout.setVisibility(View.VISIBLE);
            } else if(!AccountFeatures.getInstance(this).isPinRequired()) {
                // Pin code not required by the account
                usePinToggle.setOn(false);
                changePinLayout.setVisibility(View.GONE);
            }
        } else if(requestCode == 20) {
            // Request 20 comes back from PIN removal. Only a success on an account without a
            // required PIN clears the setting: .use_pin is set to false, the fingerprint setting
            // is removed and .checksum_code is rewritten from MediaUtils.computePinHash. Every
            // other outcome leaves the toggle on and the change row visible.
            if(resultCode == RESULT_OK) {
                if(!AccountFeatures.getInstance(this).isPinRequired()) {
                    // Remove pin code settings
                    usePinToggle.setOn(false);
                    changePinLayout.setVisibility(View.GONE);
                    prefs.putBooleanSetting(".use_pin", false);
                    prefs.removeSetting(".use_fingerprint");
                    prefs.putStringSetting(".checksum_code", MediaUtils.computePinHash(this));
                } else {
                    usePinToggle.setOn(true);
                    changePinLayout.setVisibility(View.VISIBLE);
                }
            } else {
                usePinToggle.setOn(true);
                changePinLayout.setVisibility(View.VISIBLE);
            }
        } else if(requestCode == 19) {
            // Request 19 opens the change-PIN screen with request type 18 and exit allowed. It is
            // started with startActivity, so no result from it reaches this method.
            if(resultCode == RESULT_OK) {
                // Change pin
                final Intent changePinIntent = new Intent(this, PinActivity.class);
                Bundle changePinExtras = new Bundle();
                changePinExtras.putInt(getResources().getString(ResourceKeys.key_request_type), 18);
                changePinExtras.putBoolean(getResources().getString(ResourceKeys.key_allowed_to_exit), true);
                changePinIntent.putExtras(changePinExtras);
                startActivity(changePinIntent);
            }
        } else if(requestCode == 13 || requestCode  == 14 || requestCode  == 15) {
            // Handles ringtone picker results, which arrive one below the codes passed to
            // pickRingtone. Only data is checked; when it is null nothing changes.
            if(data != null) {
                final Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                // A null picked URI means the silent choice. In that case the key is stored as
                // "none", which pickRingtone and getRingtoneTitleForPref both read as no sound,
                // and the row shows the fallback title.
                if (uri != null) {
                    if(requestCode == 13) {
                        prefs.putStringSetting(".new_message_notification_sound", uri.toString());
                        // The row may be null because it is built only below Android O, while the
                        // preference is written regardless.
                        if (conversationRingtoneOption != null) {
                            conversationRingtoneOption.setChosen(getRingtoneTitle(uri));
                        }
                    } else if (requestCode == 14) {
                        prefs.putStringSetting(".new_group_notification_sound", uri.toString());
                        if (groupRingtoneOption != null) {
                            groupRingtoneOption.setChosen(getRingtoneTitle(uri));
                        }
                    } else if(requestCode == 15) {
                        prefs.putStringSetting(".call_notification_sound", uri.toString());
                        if (conferenceRingtoneOption != null) {
                            conferenceRingtoneOption.setChosen(getRingtoneTitle(uri));
                        }
                    }
                } else {
                    if (requestCode == 13) {
                        prefs.putStringSetting(".new_message_notification_sound", "none");
                        if (conversationRingtoneOption != null) {
                            conversationRingtoneOption.setChosen(getRingtoneTitleForPref(RingtoneManager.TYPE_NOTIFICATION, "none"));
                        }
                    } else if (requestCode == 14) {
                        prefs.putStringSetting(".new_group_notification_sound", "none");
                        if (groupRingtoneOption != null) {
                            groupRingtoneOption.setChosen(getRingtoneTitleForPref(RingtoneManager.TYPE_NOTIFICATION, "none"));
                        }
                    } else {
                        // This branch can only be request 15, the call sound.
                        prefs.putStringSetting(".call_notification_sound", "none");
                        if (conferenceRingtoneOption != null) {
                            conferenceRingtoneOption.setChosen(getRingtoneTitleForPref(RingtoneManager.TYPE_RINGTONE, "none"));
                        }
                    }
                }
            }
        } else if(requestCode == 34) {
            // Request 34 re-reads .report_consent, the key that saveConsentAndFinish writes, and
            // updates the row with the same zero/non-zero rule as onCreate.
            if(resultCode == RESULT_OK && statisticsConsentOption != null) {
                final int reportConsent = prefs.getIntSetting(0, ".report_consent");
                if (reportConsent == 0) {
                    // No consent given
                    statisticsConsentOption.setChosen(StringResourceIds.hash_0238864729430361a6877dd0edfb2df2);
                } else {
                    // Consent given
                    statisticsConsentOption.setChosen(StringResourceIds.hash_0809740c3dae22fd94fb5a4ce192d088);
                }
            }
        } else if(requestCode == 38) {
            // Request 38: the toggle and layout follow whether the result was RESULT_OK, unless
            // the call section is hidden.
            setConferenceScreenVisible(resultCode == RESULT_OK);
        }
    }
}
