/*
 * Completes a successful login. It posts a LOGGED_IN ConnectionMessage on the MessageBus, then
 * marks the task owner, which must be a LoginActivity, as logged in and finishes it, so the event
 * is sent out before the activity closes.
 */
package app.ui;

import com.rensator.android.library.messages.ConnectionMessage;
import com.rensator.messenger.LoginActivity;

import app.emoji.MessageBus;

public final class LoginConnectedRunnable implements Runnable {

    public final TaskRunnable task;

    public LoginConnectedRunnable(TaskRunnable task) {
        this.task = task;
    }

    @Override
    public final void run() {
        MessageBus.getInstance().post(new ConnectionMessage(ConnectionMessage.EventType.LOGGED_IN));
        ((LoginActivity) this.task.owner).setLoggedIn(true);
        ((LoginActivity) this.task.owner).finish();
    }
}
