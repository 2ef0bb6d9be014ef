/*
 * Applies one outcome of a login attempt to the LoginActivity in the holder, choosing the outcome
 * by the action code; each numbered case returns straight after its UI calls.
 */
package app.ui;

import b.ActivityHolder;
import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.LoginActivity;
import app.dialog.DialogUtils;

public final class LoginTaskRunnable2 implements Runnable {

    public final int action;
    /**
     * Its activity field must hold a LoginActivity, since every branch casts it to that type.
     */
    public final ActivityHolder activityHolder;

    public LoginTaskRunnable2(final ActivityHolder activityHolder, final int action) {
        this.action = action;
        this.activityHolder = activityHolder;
    }

    @Override
    public final void run() {
        switch(this.action) {
            // Case 0 shows the OTP notice and then opens the OTP screen, passing the holder's
            // value along.
            case 0:
                {
                    final LoginActivity activity = (LoginActivity)this.activityHolder.activity;
                    DialogUtils.showToast(activity, StringResourceIds.login_otp_notice);
                    LoginActivity.startOtpActivity(activity, this.activityHolder.value);
                    return;
                }
            // Case 1 shows the reset notice and switches the activity back to mode 0.
            case 1:
                {
                    final LoginActivity activity = (LoginActivity)this.activityHolder.activity;
                    DialogUtils.showToast(activity, StringResourceIds.login_reset_notice);
                    ((LoginActivity)this.activityHolder.activity).setMode(0);
                    return;
                }
            // Cases 2 and 3 only switch the activity into its version-unsupported or
            // consumer-blocked state, without a toast.
            case 2:
                {
                    final LoginActivity activity = (LoginActivity)this.activityHolder.activity;
                    final int loginMode = LoginActivity.DEFAULT_LOGIN_MODE;
                    activity.showVersionUnsupported();
                    return;
                }
            case 3:
                {
                    final LoginActivity activity = (LoginActivity)this.activityHolder.activity;
                    final int loginMode = LoginActivity.DEFAULT_LOGIN_MODE;
                    activity.showConsumerBlocked();
                    return;
                }
            // Case 4 restores the login button and closes the loading dialog with no message, so
            // the user can simply try again.
            case 4:
                {
                    ((LoginActivity)this.activityHolder.activity).loginButton.setEnabled(true);
                    ((LoginActivity)this.activityHolder.activity).dismissLoadingDialog();
                    return;
                }
            // Any action outside 0 to 4, negative values included, shows the generic login-failed
            // toast.
            default:
                {
                    final LoginActivity activity = (LoginActivity)this.activityHolder.activity;
                    DialogUtils.showToast(activity, StringResourceIds.login_failed_notice);
                }
        }
    }

}
