/*
 * Finishes a settings action started from a confirmation dialog, walking owner.target to its
 * DialogActionListener, then to the ChatSettingsClickListener, then to that listener's panel. Id 0
 * shows a popup on the settings activity. Every other id releases the settings activity's dialog
 * and then shows a message on the panel's activity. The settings activity may be null, and both
 * branches then skip their call on it.
 */
package app.chat.ui;

import app.tasks.BackgroundTask;

import app.dialog.DialogUtils;

import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.ChatSettingsActivity;

/**
 * owner.target must be a DialogActionListener whose target is a ChatSettingsClickListener, or the
 * casts throw.
 */
public final class ChatSettingsRunnable implements Runnable {

    /**
     * The task whose target links this runnable back to the panel.
     */
    public final BackgroundTask owner;
    public final int actionId;

    public ChatSettingsRunnable(BackgroundTask owner, int actionId) {
        this.actionId = actionId;
        this.owner = owner;
    }

    public void run() {
        switch(actionId) {
            case 0: {
                ChatSettingsClickListener listener =
                        (ChatSettingsClickListener) ((DialogActionListener) owner.target).target;
                ChatSettingsActivity settingsActivity = listener.panel.settingsActivity;
                if(settingsActivity != null) {
                    settingsActivity.showPopup(StringResourceIds.hash_250e212dea127ec9ba07a6643f042a1a);
                }
                return;
            }
            default: {
                ChatSettingsClickListener listener =
                        (ChatSettingsClickListener) ((DialogActionListener) owner.target).target;
                ChatSettingsActivity settingsActivity = listener.panel.settingsActivity;
                if(settingsActivity != null) {
                    // The dialog is released before the message is shown, and the message appears
                    // even when there is no settings activity.
                    settingsActivity.releaseDialog();
                }
                DialogUtils.showMessage(listener.panel.activity, StringResourceIds.hash_6609dd239e143d00002123326c5e4aad);
                return;
            }
        }
    }
}
