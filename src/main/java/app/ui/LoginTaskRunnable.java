/*
 * Runs a follow-up step on the LoginActivity of a LoginActionTask. Action 0 shows text as a
 * message and then switches the activity to mode 1. Any other action starts SAML login with text
 * as the identity-provider id, a null title and request code 27.
 */
package app.ui;

import com.rensator.messenger.LoginActivity;

import app.dialog.DialogUtils;

public final class LoginTaskRunnable implements Runnable {

    public final int action;

    public final String text;

    public final LoginActionTask callback;

    public LoginTaskRunnable(LoginActionTask callback, String text, int action) {
        this.action = action;
        this.text = text;
        this.callback = callback;
    }

    @Override
    public final void run() {
        int action = this.action;
        String text = this.text;
        LoginActionTask callback = this.callback;
        switch (action) {
            case 0:
                DialogUtils.showMessage(callback.activity, text, true, true);
                callback.activity.setMode(1);
                return;
            default:
                LoginActivity.startSamlLogin(callback.activity, text, null, 27);
                return;
        }
    }
}
