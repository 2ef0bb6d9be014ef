/*
 * Runs one follow-up on the login screen after a background step, chosen by kind, and every branch
 * first dismisses the loading dialog. Kinds 0, 4 and 5 show a fixed message. Kind 1 shows a
 * message with its %%app_name%% placeholder filled in. Kinds 2 and 3 start the OTP screen with 31
 * and 32, and any other kind only dismisses the dialog. The TaskRunner's target must be a
 * LoginActivity, since each branch casts it.
 */
package app.ui;

import android.content.Context;

import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.LoginActivity;

import app.dialog.DialogUtils;
import app.task.TaskRunner;

public final class LoginActionRunnable implements Runnable {
    public final int kind;
    public final TaskRunner target;

    public LoginActionRunnable(TaskRunner taskRunner, int kind) {
        this.kind = kind;
        this.target = taskRunner;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        TaskRunner taskRunner = this.target;
        switch (kind) {
            case 0:
                LoginActivity loginActivity = (LoginActivity) taskRunner.target;
                loginActivity.dismissLoadingDialog();
                DialogUtils.showMessage(loginActivity, StringResourceIds.hash_c05a307fa3d67dc7d4f94b95e1454c89);
                return;
            case 1:
                LoginActivity loginActivity2 = (LoginActivity) taskRunner.target;
                loginActivity2.dismissLoadingDialog();
                Context context = loginActivity2;
                // replace() swaps every occurrence, so a template holding %%app_name%% twice gets
                // both filled with the app_name string. The two true flags pass straight through
                // to DialogUtils.showMessage.
                DialogUtils.showMessage(context, context.getResources().getString(StringResourceIds.hash_3f32b07e44ba55b65d59500973792e0e).replace("%%app_name%%", context.getResources().getString(ResourceKeys.app_name)), true, true);
                return;
            case 2:
                LoginActivity loginActivity3 = (LoginActivity) taskRunner.target;
                loginActivity3.dismissLoadingDialog();
                // 31 here and 32 in the next case are the only difference between the two OTP
                // branches.
                LoginActivity.startOtpActivity(loginActivity3, 31);
                return;
            case 3:
                LoginActivity loginActivity4 = (LoginActivity) taskRunner.target;
                loginActivity4.dismissLoadingDialog();
                LoginActivity.startOtpActivity(loginActivity4, 32);
                return;
            case 4:
                LoginActivity loginActivity5 = (LoginActivity) taskRunner.target;
                loginActivity5.dismissLoadingDialog();
                DialogUtils.showMessage(loginActivity5, StringResourceIds.hash_0d7436b27a3337d0be4bfa699c244df6);
                return;
            case 5:
                LoginActivity loginActivity6 = (LoginActivity) taskRunner.target;
                loginActivity6.dismissLoadingDialog();
                DialogUtils.showMessage(loginActivity6, StringResourceIds.hash_59bf9fdcda9152e1aa8ce446a3629a71);
                return;
            default:
                LoginActivity loginActivity7 = (LoginActivity) taskRunner.target;
                loginActivity7.dismissLoadingDialog();
                return;
        }
    }
}
