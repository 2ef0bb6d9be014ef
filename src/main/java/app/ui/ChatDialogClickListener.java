/*
 * Reacts to a dialog button press by starting a new background thread that runs a UiActionTask for
 * this listener, with the task code chosen from the action.
 */
package app.ui;

import t1.BaseActivity;
import android.content.DialogInterface;

import com.rensator.android.library.model.Chat;

public final class ChatDialogClickListener implements DialogInterface.OnClickListener {

    public final BaseActivity owner;
    public final Chat chat;
    public final int action;

    public ChatDialogClickListener(final int action, final Chat chat, final BaseActivity owner) {
        this.action = action;
        this.owner = owner;
        this.chat = chat;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        Thread thread = null;
        // Action 0 maps to task 4, action 1 to task 5, and any other value, negative ones
        // included, to task 6; the clicked button index n is ignored.
        switch (this.action) {
            case 0 -> {
                thread = new Thread(new UiActionTask(this, 4));
            }
            case 1 -> {
                thread = new Thread(new UiActionTask(this, 5));
            }
            default -> {
                thread = new Thread(new UiActionTask(this, 6));
            }
        }
        // The thread is started and not kept, so onClick returns at once and nothing here waits
        // for the task.
        thread.start();
    }
}
