/*
 * Shows one of two chat alert messages on the activity of the runner's target, which must be a
 * ChatActionClickListener or the cast fails.
 */
package app.attachments;

import android.app.Activity;

import com.rensator.android.library.StringResourceIds;

import app.ui2.BackgroundTaskRunner;
import app.dialog.DialogUtils;

public final class AlertDialogTask
implements Runnable {
    public final int action;
    public final BackgroundTaskRunner holder;

    public AlertDialogTask(BackgroundTaskRunner backgroundTaskRunner, int n) {
        this.action = n;
        this.holder = backgroundTaskRunner;
    }

    @Override
    public final void run() {
        // Action 0 leaves the switch through its empty case and shows the primary alert; any other
        // value shows the secondary alert with the extra flags false and true.
        switch (this.action) {
            default: {
                Activity activity = ((ChatActionClickListener)this.holder.target).activity;
                if (activity == null) return;
                DialogUtils.showMessage(activity, StringResourceIds.chatAlertSecondary, false, true);
                return;
            }
            case 0: 
        }
        Activity activity = ((ChatActionClickListener)this.holder.target).activity;
        // A null activity shows nothing.
        if (activity == null) return;
        DialogUtils.showMessage(activity, StringResourceIds.chatAlertPrimary);
    }
}
