/*
 * Applies the outcome of an invite request to the InviteActivity held as the TaskRunner's target,
 * with the action chosen by kind. Kinds 0 and 1, and any kind above 3, show a message. Kind 2
 * dismisses the progress panel and kind 3 clears the email input. Every branch casts the target,
 * so it must be an InviteActivity.
 */
package app.ui;

import app.dialog.DialogUtils;
import app.popup.PopupPanel;
import app.task.TaskRunner;
import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.InviteActivity;
import com.rensator.messenger.components.EmailInputField;

public final class InviteTaskRunnable implements Runnable
{
    public final int kind;
    public final TaskRunner inviteTask;

    public InviteTaskRunnable(final TaskRunner inviteTask, final int kind) {
        this.kind = kind;
        this.inviteTask = inviteTask;
    }

    @Override
    public void run() {
        final int kind = this.kind;
        final TaskRunner inviteTask = this.inviteTask;
        switch (kind) {
            case 0: {
                DialogUtils.showMessage((InviteActivity)inviteTask.target, StringResourceIds.hash_0a68f91689b8d60af37d4aebb55cc532);
                break;
            }
            case 1: {
                DialogUtils.showMessage((InviteActivity)inviteTask.target, StringResourceIds.hash_081db23e14fa3bf11bf267585d1bbfa0);
                break;
            }
            case 2: {
                final InviteActivity inviteActivity = (InviteActivity)inviteTask.target;
                final int noResult = InviteActivity.NO_INVITE_TYPE;
                final PopupPanel progressPanel = inviteActivity.progressPanel;
                // The panel is dismissed only when it exists and is showing, so a second run does
                // nothing.
                if (progressPanel != null && progressPanel.isShowing()) {
                    inviteActivity.progressPanel.dismiss();
                }
                break;
            }
            case 3: {
                final EmailInputField emailInputField = ((InviteActivity)inviteTask.target).emailInputField;
                if (emailInputField != null) {
                    // Setting an empty string readies the field for the next address. A missing
                    // field is skipped.
                    emailInputField.emailInput.setText("");
                    break;
                }
                break;
            }
            default: {
                DialogUtils.showMessage((InviteActivity)inviteTask.target, StringResourceIds.hash_7eb127013d7e8b164b8f96d3955385a6);
                break;
            }
        }
    }
}
