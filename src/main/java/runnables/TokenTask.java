package runnables;

import android.os.Build;

import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.messages.ConnectionMessage;
import com.rensator.messenger.LoginActivity;

import app.dialog.DialogUtils;
import app.emoji.MessageBus;
import errors.ApiException;

/**
 * One-time password step of the login. Mode 4 runs on a worker thread and sends the token the OTP
 * screen returned for request code requestCode, together with the pending OTP login id: 31 set a
 * new authenticator up (its first token confirms it, named after this device), 32 answered with
 * a token only. It then posts mode 0 (accepted) or mode 1 (refused) to the login screen.
 */
public final class TokenTask implements Runnable {
    public final int requestCode;
    public final int mode;
    public final LoginActivity activity;
    public final String token;

    public TokenTask(final int requestCode, final int mode, final LoginActivity activity, final String token) {
        this.requestCode = requestCode;
        this.mode = mode;
        this.activity = activity;
        this.token = token;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 4: {
                boolean success;
                try {
                    success = this.requestCode == 31
                            ? this.activity.libraryController.addTwoFactorToken(this.activity.otpLoginId, Build.MODEL, this.token)
                            : this.activity.libraryController.loginWithToken(this.activity.otpLoginId, this.token);
                } catch (ApiException e) {
                    success = false;
                }
                this.activity.runOnUiThread(new TokenTask(this.requestCode, success ? 0 : 1, this.activity, this.token));
                return;
            }
            case 0:
                // As after a password login: controls restored, logged-in event posted, screen closed.
                this.activity.otpLoginId = null;
                this.activity.otpSecret = null;
                this.activity.loginButton.setEnabled(true);
                this.activity.dismissLoadingDialog();
                MessageBus.getInstance().post(new ConnectionMessage(ConnectionMessage.EventType.LOGGED_IN));
                this.activity.setLoggedIn(true);
                this.activity.finish();
                return;
            default:
                this.activity.loginButton.setEnabled(true);
                this.activity.dismissLoadingDialog();
                DialogUtils.showMessage(this.activity, StringResourceIds.hash_f52bb0749d3e65676de459bab9734370);
                return;
        }
    }
}
