/*
 * Reports a failed login on the LoginActivity from host.activity: it re-enables the login button,
 * dismisses the loading dialog and shows login_failed, and mode 0 and every other mode run these
 * same three steps.
 */
package app.ui;

import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.LoginActivity;
import app.dialog.DialogUtils;

public final class LoginFailureTask implements Runnable {

    /**
     * host.activity is read when run executes, not when the task is built.
     */
    private final LoginRunnable host;

    public LoginFailureTask(LoginRunnable runnable, int mode) {
        this.mode = mode;
        this.host = runnable;
    }

    private final int mode;

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                LoginActivity activity0 = host.activity;
                activity0.loginButton.setEnabled(true);
                activity0.dismissLoadingDialog();
                DialogUtils.showMessage(activity0, StringResourceIds.login_failed);
                break;
            default:
                LoginActivity activity1 = host.activity;
                activity1.loginButton.setEnabled(true);
                activity1.dismissLoadingDialog();
                DialogUtils.showMessage(activity1, StringResourceIds.login_failed);
        }
    }

}
