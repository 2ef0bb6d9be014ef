/*
 * Starts loading candidate participants according to the activity's sourceType. Value 1 resets the
 * search counter and pending flag and starts a fresh search. Value 2 subscribes the activity to
 * permission messages on the MessageBus and then asks for contact access. Value 3 fetches the
 * account's user infos and passes a non-null list to the UI thread in a RunnableTask with code 4;
 * any other value does nothing.
 */
package app.ui;

import com.rensator.android.library.messages.PermissionMessage;
import com.rensator.messenger.AddParticipantsActivity;

import java.util.List;

import app.emoji.MessageBus;
import app.support.util.DateFormatter;
import types.PermissionRequestType;

public final class AddParticipantsRunnable implements Runnable {

    public final AddParticipantsActivity activity;

    public AddParticipantsRunnable(AddParticipantsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        AddParticipantsActivity addParticipantsActivity = this.activity;
        int sourceType = addParticipantsActivity.sourceType;
        if (sourceType == 1) {
            // The counter and pending flag are cleared before startSearch, so the new search does
            // not inherit the previous run's state.
            addParticipantsActivity.searchCounter = 0;
            addParticipantsActivity.searchPending = false;
            AddParticipantsActivity.startSearch(addParticipantsActivity, true);
        } else if (sourceType == 2) {
            // Subscribing first means the activity is already listening when the permission
            // request is made.
            MessageBus.getInstance().addListener(addParticipantsActivity, PermissionMessage.getType());
            DateFormatter.requestPermission(addParticipantsActivity, PermissionRequestType.READ_CONTACTS);
        } else if (sourceType == 3) {
            // getUserInfos runs on whatever thread calls run(); only the delivery of the result
            // moves to the UI thread.
            List contacts = addParticipantsActivity.libraryController.getUserInfos(addParticipantsActivity.account);
            if (contacts != null) {
                addParticipantsActivity.runOnUiThread(new RunnableTask(4, addParticipantsActivity, contacts));
            }
        }
    }
}
