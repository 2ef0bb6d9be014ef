/*
 * Click handler for the settings screen, where the type chooses the action. Types 0 and 3 build a
 * three-option PanelPopup (auto-download or notification priority) preselected from prefs. Each
 * popup is tracked in popupWindows and given a ChoiceDismissListener that saves the pick when it
 * closes. Types 1 and 2 start PinActivity for a result, passing the same number as request code
 * and request-type extra so both sides agree. Other types finish, open profile editing, system
 * notification settings, a ringtone picker, the conference-screen toggle or reporting consent.
 */
package app.ui;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;

import app.media.MediaUtils;
import app.ui2.PanelPopup;
import app.support.util.DateFormatter;
import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.EditProfileActivity;
import com.rensator.messenger.PinActivity;
import com.rensator.messenger.ReportingConsentActivity;
import com.rensator.messenger.SettingsActivity;

import java.util.ArrayList;

public final class SettingsClickListener implements View.OnClickListener {
	public final SettingsActivity activity;
	public final int type;

	public SettingsClickListener(SettingsActivity activity, int type) {
		this.type = type;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		switch (this.type) {
			case 0: {
				// The option order must match the label order passed to ChoiceDismissListener,
				// which maps positions 0, 1 and 2 to NEVER, WIFI and ALWAYS.
				ArrayList options = new ArrayList();
				String neverText = this.activity.getResources().getString(StringResourceIds.optionNever);
				String wifiText = this.activity.getResources().getString(StringResourceIds.optionWifi);
				String alwaysText = this.activity.getResources().getString(StringResourceIds.optionAlways);
				options.add(neverText);
				options.add(wifiText);
				options.add(alwaysText);
				// A missing or unknown stored value falls back to index 0, shown as never.
				String downloadSetting = this.activity.prefs.getString(".download_attachments", "");
				int selectedIndex;
				if (downloadSetting.equals("NEVER")) {
					selectedIndex = 0;
				} else if (downloadSetting.equals("WIFI")) {
					selectedIndex = 1;
				} else if (downloadSetting.equals("ALWAYS")) {
					selectedIndex = 2;
				} else {
					selectedIndex = 0;
				}

				PanelPopup popup = new PanelPopup(this.activity, options, selectedIndex);
				popup.setOnDismissListener(new ChoiceDismissListener(this, popup, neverText, wifiText, alwaysText, 0));
				// Added here and removed again by ChoiceDismissListener when the popup is
				// dismissed.
				this.activity.popupWindows.add(popup);
				// With a null layout the popup is still registered with its listener but never
				// shown.
				if (this.activity.settingsLayout != null) {
					// Anchored at the top-left and pushed down by the status bar height, so it
					// starts just below the status bar.
					popup.showAtLocation(this.activity.settingsLayout, Gravity.TOP | Gravity.LEFT, 0, MediaUtils.getStatusBarHeight(this.activity));
				}
				break;
			}
			case 1: {
				Intent intent = new Intent(this.activity, PinActivity.class);
				// PIN currently on sends request 18, and off sends 20.
				if (this.activity.usePinToggle.toggleButton.on) {
					intent.putExtra(this.activity.getResources().getString(ResourceKeys.key_request_type), 18);
					intent.putExtra(this.activity.getResources().getString(ResourceKeys.key_allowed_to_exit), true);
					this.activity.startActivityForResult(intent, 18);
				} else {
					intent.putExtra(this.activity.getResources().getString(ResourceKeys.key_request_type), 20);
					intent.putExtra(this.activity.getResources().getString(ResourceKeys.key_allowed_to_exit), true);
					this.activity.startActivityForResult(intent, 20);
				}
				break;
			}
			case 2: {
				// Request 19 is sent only if .use_pin is stored as true; otherwise the click does
				// nothing.
				if (this.activity.prefs.getBoolean(".use_pin", false)) {
					Intent intent = new Intent(this.activity, PinActivity.class);
					intent.putExtra(this.activity.getResources().getString(ResourceKeys.key_request_type), 19);
					intent.putExtra(this.activity.getResources().getString(ResourceKeys.key_allowed_to_exit), true);
					this.activity.startActivityForResult(intent, 19);
				}
				break;
			}
			case 3: {
				ArrayList options = new ArrayList();
				String highText = this.activity.getResources().getString(StringResourceIds.messagePriorityHigh);
				String normalText = this.activity.getResources().getString(StringResourceIds.messagePriorityNormal);
				String offText = this.activity.getResources().getString(StringResourceIds.messagePriorityOff);
				options.add(highText);
				options.add(normalText);
				options.add(offText);
				// The stored priority is used directly as the selected index: 0 High, 1 Normal, 2
				// Off, matching the option order above.
				int priority = this.activity.prefs.getInt(0, ".message_notification_priority");
				PanelPopup popup = new PanelPopup(this.activity, options, priority);
				popup.setOnDismissListener(new ChoiceDismissListener(this, popup, highText, normalText, offText, 1));
				this.activity.popupWindows.add(popup);
				if (this.activity.settingsLayout != null) {
					popup.showAtLocation(this.activity.settingsLayout, Gravity.TOP | Gravity.LEFT, 0, MediaUtils.getStatusBarHeight(this.activity));
				}
				break;
			}
			case 4: {
				this.activity.finish();
				break;
			}
			case 5: {
				this.activity.startActivity(new Intent(this.activity, EditProfileActivity.class));
				break;
			}
			case 6: {
				Intent intent = new Intent();
				// Standard system action; the package extra tells system settings which app's
				// notification page to open.
				intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
				intent.putExtra("android.provider.extra.APP_PACKAGE", this.activity.getPackageName());
				this.activity.startActivity(intent);
				break;
			}
			case 7: {
				this.activity.pickRingtone(15);
				break;
			}
			case 8: {
				this.activity.pickRingtone(14);
				break;
			}
			case 9: {
				// The toggle's new state is saved first, so the preference holds it even when
				// overlay permission is still missing.
				boolean useScreen = this.activity.conferenceUseScreen.toggleButton.on;
				this.activity.prefs.putBoolean(".call_notification_use_screen", useScreen);
				// On API 23 or later without overlay permission, a dialog asks for it and the
				// conference screen visibility is left unchanged. Otherwise visibility follows the
				// toggle at once.
				if (useScreen && Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this.activity)) {
					SettingsDialogClickListener confirmListener = new SettingsDialogClickListener(this.activity, 1);
					SettingsDialogClickListener cancelListener = new SettingsDialogClickListener(this.activity, 0);
					DateFormatter.buildDialogFromResources(this.activity, StringResourceIds.overlayPermissionMessage, StringResourceIds.overlayPermissionConfirm, confirmListener, StringResourceIds.optionNo, cancelListener, false);
				} else {
					this.activity.setConferenceScreenVisible(useScreen);
				}
				break;
			}
			case 10: {
				this.activity.pickRingtone(16);
				break;
			}
			// Types 11 and above start the reporting consent screen with request code 34.
			default: {
				Intent intent = new Intent(this.activity, ReportingConsentActivity.class);
				this.activity.startActivityForResult(intent, 34);
			}
		}
	}
}
