/*
 * Runs when a settings choice popup closes and saves what was picked. It reads the static
 * PanelPopup.selectedSettingsValue and matches it against the three option labels the popup was
 * built with. It then updates the shown option, writes the matching preference, and removes the
 * popup from the activity's popupWindows list. Type 0 stores the attachment auto-download setting
 * as NEVER, WIFI or ALWAYS; other types store message notification priority 0, 1 or 2, then
 * refresh notifications if any are pending. The listener passed in is cast to
 * SettingsClickListener to reach the activity.
 */
package app.ui;

import android.view.View;
import android.widget.PopupWindow;

import app.device.NotificationHelper;
import app.ui2.PanelPopup;

public final class ChoiceDismissListener implements PopupWindow.OnDismissListener {
    /**
     * The labels are matched with equals, and their position sets the stored value: for example,
     * the second label saves WIFI in type 0 or priority 1 otherwise.
     */
    public final String first;
    public final String second;
    public final int type;
    public final View.OnClickListener listener;
    public final PanelPopup popup;
    public final String third;

    public ChoiceDismissListener(View.OnClickListener listener, PanelPopup popup, String first, String second, String third, int type) {
        this.type = type;
        this.listener = listener;
        this.popup = popup;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void onDismiss() {
        String selected;
        switch (this.type) {
            case 0:
                // The choice is saved only when getPanelShownFlag is true, but the popup is
                // removed from popupWindows in either case.
                if (this.popup.getPanelShownFlag()) {
                    selected = PanelPopup.selectedSettingsValue;
                    // If the selected value matches none of the three labels, nothing is saved or
                    // shown.
                    if (selected.equals(this.first)) {
                        ((SettingsClickListener) this.listener).activity.autoDownloadOption.setChosen(this.first);
                        ((SettingsClickListener) this.listener).activity.prefs.putString(".download_attachments", "NEVER");
                    } else if (selected.equals(this.second)) {
                        ((SettingsClickListener) this.listener).activity.autoDownloadOption.setChosen(this.second);
                        ((SettingsClickListener) this.listener).activity.prefs.putString(".download_attachments", "WIFI");
                    } else if (selected.equals(this.third)) {
                        ((SettingsClickListener) this.listener).activity.autoDownloadOption.setChosen(this.third);
                        ((SettingsClickListener) this.listener).activity.prefs.putString(".download_attachments", "ALWAYS");
                    }
                }
                ((SettingsClickListener) this.listener).activity.popupWindows.remove(this.popup);
                break;
            default:
                selected = PanelPopup.selectedSettingsValue;
                // Unlike type 0 there is no panel-shown check. The third label (priority 2) hides
                // notificationsLayout, while the first two show it.
                if (selected.equals(this.first)) {
                    ((SettingsClickListener) this.listener).activity.messagePriorityOption.setChosen(this.first);
                    ((SettingsClickListener) this.listener).activity.notificationsLayout.setVisibility(View.VISIBLE);
                    ((SettingsClickListener) this.listener).activity.prefs.putInt(0, ".message_notification_priority");
                } else if (selected.equals(this.second)) {
                    ((SettingsClickListener) this.listener).activity.messagePriorityOption.setChosen(this.second);
                    ((SettingsClickListener) this.listener).activity.notificationsLayout.setVisibility(View.VISIBLE);
                    ((SettingsClickListener) this.listener).activity.prefs.putInt(1, ".message_notification_priority");
                } else if (selected.equals(this.third)) {
                    ((SettingsClickListener) this.listener).activity.messagePriorityOption.setChosen(this.third);
                    ((SettingsClickListener) this.listener).activity.notificationsLayout.setVisibility(View.GONE);
                    ((SettingsClickListener) this.listener).activity.prefs.putInt(2, ".message_notification_priority");
                }

                ((SettingsClickListener) this.listener).activity.popupWindows.remove(this.popup);
                NotificationHelper controller = NotificationHelper.getInstance(((SettingsClickListener) this.listener).activity);

                // The emptiness check runs under the queue's own lock. An empty queue leaves the
                // switch through break, so updateNotifications is skipped; otherwise the update
                // runs after the lock is released.
                synchronized (controller.pendingMessages) {
                    if (controller.pendingMessages.isEmpty()) {
                        break;
                    }
                }

                controller.updateNotifications(false);
        }

    }
}
