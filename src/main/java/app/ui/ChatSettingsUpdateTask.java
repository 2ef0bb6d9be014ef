/*
 * Runs one of three UI follow-ups on a chat settings screen, reached through a TaskRunnable whose
 * owner is cast to ChatSettingsActivity. Action 0 shows a member-removed popup, in the singular
 * form when the lists in first and second hold exactly one item combined. Action 1 releases the
 * dialog and marks the chat modified. Any other action releases the dialog and shows a delete
 * confirmation, in the singular form when second alone holds one item.
 */
package app.ui;

import app.dialog.DialogUtils;
import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.ChatSettingsActivity;

import java.util.List;

public final class ChatSettingsUpdateTask
implements Runnable {
    public final int action;
    public final TaskRunnable obj;

    /**
     * The owner of the given TaskRunnable must be a ChatSettingsActivity, and first and second
     * must be Lists, since run casts them without checks.
     */
    public ChatSettingsUpdateTask(TaskRunnable taskRunnable, int action) {
        this.action = action;
        this.obj = taskRunnable;
    }

    @Override
    public final void run() {
        int action = this.action;
        TaskRunnable taskRunnable = this.obj;
        switch(action) {
            case 0: {
                // For example, one item in second and none in first gives 1 and the singular text;
                // a total of 0 or of 2 or more gives the plural text.
                int count = ((List)taskRunnable.second).size() + ((List)taskRunnable.first).size();
                if(count == 1) {
                    ((ChatSettingsActivity)taskRunnable.owner).showPopup(StringResourceIds.MEMBER_REMOVED_SINGLE);
                    return;
                }
                ((ChatSettingsActivity)taskRunnable.owner).showPopup(StringResourceIds.MEMBERS_REMOVED_PLURAL);
                return;
            }
            case 1: {
                ((ChatSettingsActivity)taskRunnable.owner).releaseDialog();
                ((ChatSettingsActivity)taskRunnable.owner).chatModified = true;
                return;
            }
            default: {
                ((ChatSettingsActivity)taskRunnable.owner).releaseDialog();
                if(((List)taskRunnable.second).size() == 1) {
                    DialogUtils.showMessage(((ChatSettingsActivity)taskRunnable.owner), StringResourceIds.CONFIRM_DELETE_SINGLE);
                    return;
                }
                DialogUtils.showMessage(((ChatSettingsActivity)taskRunnable.owner), StringResourceIds.CONFIRM_DELETE_MULTIPLE);
            }
        }
    }
}
