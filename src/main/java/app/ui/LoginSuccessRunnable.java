package app.ui;

import com.rensator.android.library.messages.ConnectionMessage;
import com.rensator.messenger.LoginActivity;

import app.emoji.MessageBus;
import app.task.TaskRunner;

public final class LoginSuccessRunnable implements Runnable {

    public final TaskRunner task;

    public LoginSuccessRunnable(TaskRunner task) {
        this.task = task;
    }

    @Override
    public final void run() {
        // The logged-in event is posted before the activity is marked logged in and finished.
        // task.target must be a LoginActivity.
        MessageBus.getInstance().post(new ConnectionMessage(ConnectionMessage.EventType.LOGGED_IN));
        ((LoginActivity) this.task.target).setLoggedIn(true);
        ((LoginActivity) this.task.target).finish();
    }
}
