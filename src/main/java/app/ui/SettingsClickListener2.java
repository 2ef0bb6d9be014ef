/*
 * Handles clicks on two kinds of settings rows, and the constructor used decides the kind. An
 * option-text row opens a PanelPopup with five fixed choices, preselecting the stored integer
 * setting, and hands the same strings to OptionDismissListener for when it closes. A toggle row
 * saves the toggle's state under its key, and for the notification-mask key it refreshes pending
 * notifications.
 */
package app.ui;

import android.view.View;
import android.widget.RelativeLayout;

import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.SettingsActivity;
import com.rensator.messenger.components.OptionText;
import com.rensator.messenger.components.OptionToggle;

import app.device.NotificationHelper;
import app.media.MediaUtils;
import app.ui2.PanelPopup;
import util.StringUtils;

import java.util.ArrayList;

public final class SettingsClickListener2 implements View.OnClickListener {
    // 0 = option list popup, 1 = toggle switch
    public final int kind;
    public final SettingsActivity activity;
    public final RelativeLayout option;
    /**
     * This is the preference key that both kinds read and write.
     */
    public final String key;

    public SettingsClickListener2(SettingsActivity activity, String key, OptionText text) {
        this.kind = 0;
        this.activity = activity;
        this.key = key;
        this.option = text;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        String key = this.key;
        SettingsActivity activity = this.activity;
        switch (kind) {
            case 0:
                ArrayList arrayList = new ArrayList();
                String string = activity.getResources().getString(StringResourceIds.hash_089fa464cc099fa7a738aba63edabb8c);
                String string2 = activity.getResources().getString(StringResourceIds.hash_fee1c92785b2798bf5663cc2f19a61f1);
                String string3 = activity.getResources().getString(StringResourceIds.hash_1c1d0845a44a600d5e12ebc3a2cb6eda);
                String string4 = activity.getResources().getString(StringResourceIds.hash_496b20312f35d7d128f2e05c04d9025d);
                String string5 = activity.getResources().getString(StringResourceIds.hash_9be64f5cbde740574d2ea9cdf2dd8eb1);
                arrayList.add(string);
                arrayList.add(string2);
                StringUtils.addThree(arrayList, string3, string4, string5);
                // 0 is passed as the default value, so an unset key preselects the first choice.
                int intSetting = activity.prefs.getIntSetting(0, key);
                PanelPopup dropDownPopup = new PanelPopup(activity, arrayList, intSetting);
                dropDownPopup.setOnDismissListener(new OptionDismissListener(this, dropDownPopup, string, string2, string3, string4, string5));
                // The popup is added to popupWindows before it is shown. If settingsLayout is
                // null, it is added but never shown.
                activity.popupWindows.add(dropDownPopup);
                RelativeLayout relativeLayout = activity.settingsLayout;
                if (relativeLayout != null) {
                    // 51 = Gravity.TOP | Gravity.LEFT
                    dropDownPopup.showAtLocation(relativeLayout, 51, 0, MediaUtils.getStatusBarHeight(activity));
                    return;
                }
                return;
            default:
                OptionToggle optionToggle = (OptionToggle) this.option;
                boolean z = optionToggle.toggleButton.on;
                // The value is written only when the stored value differs from the toggle. The
                // default is !z, so a missing key always counts as different: with the toggle on
                // and no stored value, the read gives false and true is saved.
                if (z != activity.prefs.getBooleanSetting(key, !z)) {
                    activity.prefs.putBooleanSetting(key, optionToggle.toggleButton.on);
                    if (key.equals(".mask_notifications")) {
                        NotificationHelper notificationHelper = NotificationHelper.getInstance(activity);
                        // Only the emptiness check runs under the lock on pendingMessages.
                        // updateNotifications(false) runs after the lock is released, and only if
                        // messages are pending.
                        synchronized (notificationHelper.pendingMessages) {
                            if (notificationHelper.pendingMessages.isEmpty()) {
                                return;
                            }
                        }
                        notificationHelper.updateNotifications(false);
                        return;
                    }
                    return;
                }
                return;
        }
    }

    /**
     * Builds a kind 1 listener; the toggle is stored as option, and onClick casts it back to
     * OptionToggle.
     */
    public SettingsClickListener2(SettingsActivity activity, OptionToggle toggle, String key) {
        kind = 1;
        this.activity = activity;
        this.option = toggle;
        this.key = key;
    }
}
