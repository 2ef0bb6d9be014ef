/*
 * Runs one of four UI steps on an AddParticipantsActivity, chosen by the action code. Action 0
 * shows a message dialog and closes the screen, and action 1 restarts the search only when
 * sourceType is 1. Action 2 stops the adapter's loading state and shows the placeholder only if
 * searchCounter is 0; any other code shows the placeholder unconditionally.
 */
package app.ui;

import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.AddParticipantsActivity;

import app.dialog.DialogUtils;

public final class AddParticipantsTask implements Runnable {

    public final int action;

    public final AddParticipantsActivity activity;

    public AddParticipantsTask(AddParticipantsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int action = this.action;
        boolean isEmpty = false;
        AddParticipantsActivity addParticipantsActivity = this.activity;
        switch (action) {
            case 0:
                DialogUtils.showMessage(addParticipantsActivity, StringResourceIds.hash_fb61403f7f1fc4525a65be1bd82dc5ee, false, true);
                addParticipantsActivity.finish();
                return;
            case 1:
                if (addParticipantsActivity.sourceType == 1) {
                    AddParticipantsActivity.startSearch(addParticipantsActivity, true);
                    return;
                }
                return;
            case 2:
                addParticipantsActivity.adapter.stopLoading();
                // Example: a search that ended with searchCounter 0 shows the placeholder, while a
                // counter of 3 hides it.
                if (addParticipantsActivity.searchCounter == 0) {
                    isEmpty = true;
                }
                addParticipantsActivity.adapter.setPlaceholderVisible(isEmpty);
                return;
            default:
                addParticipantsActivity.adapter.setPlaceholderVisible(true);
                return;
        }
    }
}
