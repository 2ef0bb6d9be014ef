/*
 * Dismisses the loading dialog first, then reports a login check. Failure shows
 * login_check_failed; success shows the account login message with the account name filled in and
 * restarts the app.
 */
package app.ui;

import app.text.TextUtil;
import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.LoginActivity;
import app.dialog.DialogUtils;

/**
 * Shows the login check result; the activity is reached through owner.obj and its target, and
 * each cast must hold.
 */
public final class LoginStatusTask implements Runnable {

    public LoginStatusTask(UiActionTask task, boolean success, boolean migrated) {
        this.owner = task;
        this.success = success;
        this.useAlternate = migrated;
    }

    private final UiActionTask owner;

    private final boolean success;

    private final boolean useAlternate;

    @Override
    public final void run() {
        LoginActivity loginActivity = ((LoginActionTask) ((DialogClickListener) owner.obj).target).activity;
        int loginMode = LoginActivity.DEFAULT_LOGIN_MODE;
        loginActivity.dismissLoadingDialog();
        // Failure passes false and true to showMessage and does not restart the app.
        if (!success) {
            DialogUtils.showMessage(((LoginActionTask) ((DialogClickListener) owner.obj).target).activity, StringResourceIds.login_check_failed, false, true);
        } else {
            boolean migrated = useAlternate;
            String message;
            // useAlternate picks the alternate message text and is also passed as the first
            // boolean to showMessage.
            if (migrated) {
                message = ((LoginActionTask) ((DialogClickListener) owner.obj).target).activity.getResources().getString(StringResourceIds.account_login_message_alternate);
            } else {
                message = ((LoginActionTask) ((DialogClickListener) owner.obj).target).activity.getResources().getString(StringResourceIds.account_login_message);
            }
            // String.replace swaps every "%%account_name%%" in the message for the display name of
            // the activity's account; restartApp(true) is called after the message is shown.
            DialogUtils.showMessage(((LoginActionTask) ((DialogClickListener) owner.obj).target).activity, message.replace("%%account_name%%", TextUtil.getAccountDisplayName(((LoginActionTask) ((DialogClickListener) owner.obj).target).activity.account)), migrated, true);
            ((LoginActionTask) ((DialogClickListener) owner.obj).target).activity.restartApp(true);
        }
    }

}
