/*
 * Handles the answer to a SettingsActivity dialog. Type 0 passes false to
 * setConferenceScreenVisible. Any other type saves the preference as true, passes true, and opens
 * Android's overlay permission settings.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.rensator.messenger.SettingsActivity;

public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final SettingsActivity activity;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        int clickType = this.type;
        SettingsActivity settingsActivity = this.activity;
        switch (clickType) {
            case 0:
                settingsActivity.setConferenceScreenVisible(false);
                return;
            default:
                // The preference is written before the permission screen opens, so it is already
                // set even if the user returns without granting the permission.
                settingsActivity.prefs.putBoolean(".call_notification_use_screen", true);
                settingsActivity.setConferenceScreenVisible(true);
                // The "package:" URI opens the overlay permission page for this app, and request
                // code 38 identifies the returned result in onActivityResult.
                settingsActivity.startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + settingsActivity.getPackageName())), 38);
                return;
        }
    }

    public SettingsDialogClickListener(SettingsActivity settingsActivity, int type) {
        this.type = type;
        this.activity = settingsActivity;
    }
}
