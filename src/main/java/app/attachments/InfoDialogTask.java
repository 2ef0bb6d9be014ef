/*
 * Shows one of two chat info messages on the activity of the runner's target, which must be a
 * ChatActionClickListener or the cast fails; a null activity shows nothing.
 */
package app.attachments;

import android.app.Activity;

import com.rensator.android.library.StringResourceIds;

import app.ui2.BackgroundTaskRunner;
import app.dialog.DialogUtils;

public final class InfoDialogTask
implements Runnable {
    public final int action;
    public final BackgroundTaskRunner holder;

    public InfoDialogTask(BackgroundTaskRunner backgroundTaskRunner, int n) {
        this.action = n;
        this.holder = backgroundTaskRunner;
    }

    @Override
    public final void run() {
        // Action 0 falls out of the switch through its empty case to the primary message; any
        // other value shows the secondary one with the flags false and true.
        switch (this.action) {
            default: {
                Activity activity = ((ChatActionClickListener)this.holder.target).activity;
                if (activity == null) return;
                DialogUtils.showMessage(activity, StringResourceIds.chatInfoSecondary, false, true);
                return;
            }
            case 0: 
        }
        Activity activity = ((ChatActionClickListener)this.holder.target).activity;
        if (activity == null) return;
        DialogUtils.showMessage(activity, StringResourceIds.chatInfoPrimary);
    }
}
