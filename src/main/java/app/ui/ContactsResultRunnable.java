package app.ui;

import com.rensator.messenger.AddParticipantsActivity;

/**
 * Ends the device contact scan of RunnableTask kind 3 on the UI thread. Kind 0 follows a scan that
 * found rows: the empty state shows only when no contact was kept. Any other kind follows a scan
 * without rows and shows the empty state.
 */
public final class ContactsResultRunnable implements Runnable {

    public final RunnableTask task;
    public final int kind;

    public ContactsResultRunnable(RunnableTask task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public final void run() {
        AddParticipantsActivity activity = (AddParticipantsActivity) task.target;
        activity.adapter.stopLoading();
        if (kind == 0) {
            activity.adapter.setPlaceholderVisible(!activity.adapter.hasContacts());
            activity.updateAlphabetChooser();
        } else {
            activity.adapter.setPlaceholderVisible(true);
        }
    }
}
