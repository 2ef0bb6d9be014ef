/*
 * Handles the registration screen's buttons by kind. Kinds 0 and 1 switch the screen to modes 1
 * and 2, kind 2 submits the email address, and any other kind closes the screen. Submitting shows
 * a progress panel. It then runs DispatchTask kind 7 with the entered email on a new thread, which
 * is kept in pendingThread.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import app.dialog.DialogUtils;
import app.config.AppConfig;
import app.popup.ProgressPanel;
import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.RegisterActivity;
import com.rensator.messenger.components.CustomTextView;

public final class RegisterClickHandler implements View.OnClickListener
{
    public final int kind;
    public final RegisterActivity activity;

    public RegisterClickHandler(final RegisterActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    public void onClick(final View v) {
        final int kind = this.kind;
        final RegisterActivity activity = this.activity;
        switch (kind) {
            case 0: {
                final int initial_MODE = RegisterActivity.INITIAL_MODE;
                activity.setMode(1);
                break;
            }
            case 1: {
                final int initial_MODE2 = RegisterActivity.INITIAL_MODE;
                activity.setMode(2);
                break;
            }
            case 2: {
                final int initial_MODE3 = RegisterActivity.INITIAL_MODE;
                activity.getClass();
                // Submission needs registration enabled in AppConfig and no thread already stored
                // in pendingThread. While pendingThread is set, further taps are ignored.
                if (AppConfig.getInstance().registrationEnabled && activity.pendingThread == null) {
                    // An invalid email shows a message and stops before any panel or thread is
                    // created.
                    if (!activity.emailValidator.isValid()) {
                        DialogUtils.showMessage(activity, StringResourceIds.hash_9eef2c090fe4adb9226d2576d9fb2dd8, false, true);
                        break;
                    }
                    final String stringText = activity.emailInput.getStringText();
                    final ProgressPanel progressPanel = activity.keyboardPopup;
                    // The panel is created on first use. Later submissions reuse it and set its
                    // message text again.
                    if (progressPanel == null) {
                        activity.keyboardPopup = new ProgressPanel(activity, activity.scrollContainer, StringResourceIds.hash_265a098fc9e1c311a098168a3186e913, 1);
                    }
                    else {
                        final int message = StringResourceIds.hash_265a098fc9e1c311a098168a3186e913;
                        // content is cast to the text view that shows the panel's message. If it
                        // is null, the text is left as it is.
                        final TextView messageView = (CustomTextView)progressPanel.content;
                        if (messageView != null) {
                            messageView.setText(message);
                        }
                    }
                    activity.keyboardPopup.show();
                    (activity.pendingThread = new Thread(new DispatchTask(7, activity, stringText))).start();
                    break;
                }
                break;
            }
            default: {
                activity.finish();
                break;
            }
        }
    }
}
