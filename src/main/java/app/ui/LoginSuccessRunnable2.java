/*
 * Completes a successful login on the activity in the holder. It re-enables the login button,
 * dismisses the loading dialog, broadcasts a logged-in connection event, marks the activity as
 * logged in and then finishes it.
 */
package app.ui;

import b.ActivityHolder;
import com.rensator.android.library.messages.ConnectionMessage;
import com.rensator.messenger.LoginActivity;
import app.emoji.MessageBus;

public final class LoginSuccessRunnable2 implements Runnable {

    public final ActivityHolder activityHolder;

    public LoginSuccessRunnable2(ActivityHolder activityHolder) {
        this.activityHolder = activityHolder;
    }

    @Override
    public final void run() {
        ((LoginActivity)this.activityHolder.activity).loginButton.setEnabled(true);
        ((LoginActivity)this.activityHolder.activity).dismissLoadingDialog();
        // The event is posted before setLoggedIn and finish are called on the activity.
        MessageBus.getInstance().post(new ConnectionMessage(ConnectionMessage.EventType.LOGGED_IN));
        ((LoginActivity)this.activityHolder.activity).setLoggedIn(true);
        ((LoginActivity)this.activityHolder.activity).finish();
    }

}
