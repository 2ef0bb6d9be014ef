package app.ui;

import com.rensator.android.library.messages.ConnectionMessage;
import com.rensator.messenger.LoginActivity;

import app.emoji.MessageBus;

/**
 * Posted by the password login (TaskRunnable) once the server accepted it. task.owner must be a
 * LoginActivity.
 */
public final class LoginSuccessTask implements Runnable {

    public final TaskRunnable task;

    public LoginSuccessTask(TaskRunnable task) {
        this.task = task;
    }

    @Override
    public final void run() {
        // The login controls are restored and the logged-in event is posted before the activity
        // is marked logged in and finished.
        LoginActivity activity = (LoginActivity) this.task.owner;
        activity.loginButton.setEnabled(true);
        activity.dismissLoadingDialog();
        MessageBus.getInstance().post(new ConnectionMessage(ConnectionMessage.EventType.LOGGED_IN));
        activity.setLoggedIn(true);
        activity.finish();
    }
}
