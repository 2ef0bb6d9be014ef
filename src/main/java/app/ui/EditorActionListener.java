/*
 * Routes a keyboard action or Enter key from a text field to the login or OTP screen that created
 * the listener. The action code picks both the host's type and the step to run. Each branch
 * returns true only when it acted, so the system still applies its default handling to every other
 * key or action.
 */
package app.ui;

import t1.BaseActivity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.rensator.messenger.LoginActivity;
import com.rensator.messenger.OtpActivity;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    /**
     * Picks the branch in onEditorAction and so also fixes which type host is cast to: 0 to 2
     * expect a LoginActivity and any other value an OtpActivity. A host of the wrong type throws
     * ClassCastException on the first accepted key.
     */
    public final int action;
    public final BaseActivity host;

    public EditorActionListener(final BaseActivity host, final int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final boolean onEditorAction(final TextView view, final int actionId, final KeyEvent keyEvent) {
        boolean handled = false;
        switch (action) {
            case 0: {
                // Only the Enter key check needs a non-null KeyEvent. An IME action id is accepted
                // even when it arrives without one.
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_NEXT || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    final LoginActivity loginActivity = (LoginActivity)host;
                    final int mode = loginActivity.mode;
                    // In mode 0 the key only moves focus from the email field to the password
                    // field, and mode 2 starts the login. Any other mode returns false without
                    // touching focus.
                    if (mode == 0) {
                        loginActivity.emailEdit.clearFocus();
                        loginActivity.passwordEdit.requestFocus();
                    } else {
                        if (mode != 2) {
                            return handled;
                        }
                        LoginActivity.attemptLogin(loginActivity);
                    }
                    handled = true;
                }
                return handled;
            }
            case 1: {
                if (actionId == EditorInfo.IME_ACTION_GO || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    final LoginActivity loginActivity = (LoginActivity)host;
                    if (loginActivity.mode == 0) {
                        loginActivity.passwordEdit.clearFocus();
                        LoginActivity.attemptPasswordLogin(loginActivity);
                        handled = true;
                    }
                }
                return handled;
            }
            case 2: {
                if (actionId == EditorInfo.IME_ACTION_GO || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    final LoginActivity loginActivity = (LoginActivity)host;
                    if (loginActivity.mode == 1) {
                        loginActivity.samlEdit.clearFocus();
                        loginActivity.attemptSamlLogin();
                        handled = true;
                    }
                }
                return handled;
            }
            default: {
                // This branch reacts to Enter alone, so an IME Go action arriving without a
                // KeyEvent is left unhandled here.
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    OtpActivity.submitToken((OtpActivity)host);
                    handled = true;
                }
                return handled;
            }
        }
    }
}
