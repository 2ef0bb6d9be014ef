/*
 * Performs login-screen work chosen by kind and posts UI updates back through runOnUiThread. Kind
 * 0 checks whether this client version is supported, and kind 1 fetches the login identity
 * providers. Kind 2 shows the login notice dialog, kind 3 requests a password reset for the typed
 * login id, and any other kind shows the login help message. Flags on the activity make kinds 0
 * and 1 do nothing once they have succeeded.
 */
package app.ui;

import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.LoginActivity;

import java.util.ArrayList;

import app.support.util.DateFormatter;
import errors.ApiException;
import app.dialog.DialogUtils;

public final class LoginRunnable implements Runnable {
    public final int kind; public final LoginActivity activity;

    public LoginRunnable(LoginActivity itemView, int kind) {
        this.kind = kind; this.activity = itemView;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                if (!activity.versionSupportChecked) {
                    try {
                        activity.libraryController.syncConfig(true);
                        activity.currentVersionSupported = activity.libraryController.isVersionSupported();
                        activity.versionSupportChecked = true;
                    } catch (ApiException e) {
                        // Error -32180 marks the version unsupported. Any other ApiException
                        // leaves versionSupportChecked false, so a later run tries again.
                        // UiActionTask kind 17 is posted in every case.
                        if (e.code == -32180) {
                            activity.currentVersionSupported = false;
                            activity.versionSupportChecked = true;
                        }
                    }
                    // Enable login button
                    activity.runOnUiThread(new UiActionTask(this, 17));
                }
                break;
            }
            case 1: {
                // Get supported identity providers
                if (!activity.identityProvidersRetrieved) {
                    ArrayList providers = activity.libraryController.getVerificationServicesByType("login");

                    // if not null: set to true
                    if (providers != null) {
                        // A null list keeps the flag false, so the next run asks again. The
                        // providers go to the UI through RunnableTask kind 23.
                        activity.identityProvidersRetrieved = true;
                        activity.runOnUiThread(new RunnableTask(23, this, providers));
                    }
                }
                break;
            }
            case 2: {
                int titleId = StringResourceIds.strings_LoginNoticeTitle;
                int messageId = StringResourceIds.strings_LoginNoticeText;
                // -1 means no text is set
                DateFormatter.buildAlertDialog(activity,
                        titleId != -1 ? activity.getResources().getString(titleId) : null,
                        messageId != -1 ? activity.getResources().getString(messageId) : null,
                        null, null, null, null, true);
                break;
            }
            case 3: {
                String login_id = activity.emailEdit.getStringText();
                // An empty login id posts failure kind 0 without a server call. A rejected reset
                // request posts failure kind 1, and an accepted one passes the id to RunnableTask
                // kind 27.
                if (login_id.isEmpty())
                    activity.runOnUiThread(new LoginFailureTask(this, 0));
                else {
                    if (activity.libraryController.requestPasswordReset(login_id))
                        activity.runOnUiThread(new RunnableTask(27, this, login_id));
                    else
                        activity.runOnUiThread(new LoginFailureTask(this, 1));
                    }
                break;
            }
            default:
                DialogUtils.showMessage(activity, StringResourceIds.strings_LoginFailedHelperText, true, false);
                break;
        }
    }
}
