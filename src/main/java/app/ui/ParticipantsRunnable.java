/*
 * Refreshes the participant picker's list state on the AddParticipantsActivity held by the
 * RunnableTask. Both kinds show the empty placeholder only when the adapter has no contacts and
 * then update the alphabet chooser, and kind 0 first stops the adapter's loading state.
 */
package app.ui;

import app.chat.ui.UserListAdapter;
import com.rensator.messenger.AddParticipantsActivity;

public final class ParticipantsRunnable implements Runnable {
    public final int kind;
    public final RunnableTask target;

    public ParticipantsRunnable(RunnableTask task, int kind) {
        this.kind = kind;
        this.target = task;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        RunnableTask target = this.target;
        switch (kind) {
            case 0:
                ((AddParticipantsActivity) target.target).adapter.stopLoading();
                AddParticipantsActivity addParticipantsActivity = (AddParticipantsActivity) target.target;
                UserListAdapter userListAdapter = addParticipantsActivity.adapter;
                // Placeholder visibility is the inverse of hasContacts(), so the placeholder shows
                // again whenever the adapter reports no contacts.
                userListAdapter.setPlaceholderVisible(!userListAdapter.hasContacts());
                addParticipantsActivity.updateAlphabetChooser();
                return;
            default:
                UserListAdapter userListAdapter2 = ((AddParticipantsActivity) target.target).adapter;
                userListAdapter2.setPlaceholderVisible(!userListAdapter2.hasContacts());
                ((AddParticipantsActivity) target.target).updateAlphabetChooser();
                return;
        }
    }
}
