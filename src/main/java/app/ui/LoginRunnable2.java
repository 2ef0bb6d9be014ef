/*
 * Maps an action code to one UI reaction on the LoginActivity that owns the given TaskRunnable.
 * Codes 0 and 1 show the unsupported-version and consumer-blocked screens, and 2 re-enables the
 * login button and dismisses the loading dialog. Codes 3 through 9 and any unknown code each show
 * one fixed message resource, and 10 and 11 start the OTP activity with request types 31 and 32.
 * Every branch casts task.owner to LoginActivity, so the owner must be one.
 */
package app.ui;

import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.LoginActivity;

import app.dialog.DialogUtils;

public final class LoginRunnable2 implements Runnable {

    public final int action;

    public final TaskRunnable task;

    public LoginRunnable2(TaskRunnable task, int action) {
        this.action = action;
        this.task = task;
    }

    @Override
    public final void run() {
        int action = this.action;
        TaskRunnable taskRunnable = this.task;
        switch (action) {
            case 0:
                LoginActivity loginActivity = (LoginActivity) taskRunnable.owner;
                int mode = LoginActivity.DEFAULT_LOGIN_MODE;
                loginActivity.showVersionUnsupported();
                return;
            case 1:
                LoginActivity loginActivity2 = (LoginActivity) taskRunnable.owner;
                int loginMode = LoginActivity.DEFAULT_LOGIN_MODE;
                loginActivity2.showConsumerBlocked();
                return;
            case 2:
                ((LoginActivity) taskRunnable.owner).loginButton.setEnabled(true);
                ((LoginActivity) taskRunnable.owner).dismissLoadingDialog();
                return;
            case 3:
                DialogUtils.showMessage((LoginActivity) taskRunnable.owner, StringResourceIds.hash_f52bb0749d3e65676de459bab9734370);
                return;
            case 4:
                DialogUtils.showMessage((LoginActivity) taskRunnable.owner, StringResourceIds.hash_fb0b00fb661278d685fddf376b8d3e47);
                return;
            case 5:
                DialogUtils.showMessage((LoginActivity) taskRunnable.owner, StringResourceIds.hash_9ce1c8e91f28895273515c592a8af852);
                return;
            case 6:
                DialogUtils.showMessage((LoginActivity) taskRunnable.owner, StringResourceIds.hash_42168b5c6a3c344ae23979bc2b6cee28);
                return;
            case 7:
                DialogUtils.showMessage((LoginActivity) taskRunnable.owner, StringResourceIds.hash_96a3f95e8e6693ddc84a1a8cca415c86);
                return;
            case 8:
                DialogUtils.showMessage((LoginActivity) taskRunnable.owner, StringResourceIds.hash_fb8cd3826dd1830ca4d544ffc3fd5e19);
                return;
            case 9:
                DialogUtils.showMessage((LoginActivity) taskRunnable.owner, StringResourceIds.hash_621d81155721cf294c5d2c896b0cb25b);
                return;
            case 10:
                // The only difference between cases 10 and 11 is the request type, 31 versus 32.
                LoginActivity.startOtpActivity((LoginActivity) taskRunnable.owner, 31);
                return;
            case 11:
                LoginActivity.startOtpActivity((LoginActivity) taskRunnable.owner, 32);
                return;
            // Any code outside 0–11 ends up here and shows one more message resource.
            default:
                DialogUtils.showMessage((LoginActivity) taskRunnable.owner, StringResourceIds.hash_0d7436b27a3337d0be4bfa699c244df6);
                return;
        }
    }
}
