/*
 * Carries out login-screen work for a LoginActivity, using text as its input. Action 0 asks the
 * server for the SAML identity provider id for the name in text. It then posts back through
 * runOnUiThread either the found id or an error message chosen from the exception code. Action 1
 * builds the remove-account confirmation dialog for the activity's account, wiring a
 * DialogClickListener that points back to this task. Any other action shows text as a message.
 */
package app.ui;

import android.text.Spannable;

import errors.ApiException;
import app.attachments.AccountConfirmClickListener;
import theme.ThemeColor;
import app.dialog.DialogUtils;
import app.text.TextUtil;
import colors.ColorUtils;
import app.support.util.DateFormatter;
import com.rensator.android.library.ApiClient2;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Account;
import com.rensator.messenger.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;

public final class LoginActionTask
implements Runnable {
    public final int action;
    public final LoginActivity activity;
    /**
     * Holds the name sent in action 0 and the message shown by the default action. The
     * remove-dialog handler reads it as the login id.
     */
    public final String text;

    public LoginActionTask(LoginActivity loginActivity, String text, int action) {
        this.action = action;
        this.activity = loginActivity;
        this.text = text;
    }

    @Override
    public final void run() {
        String idpId;
        int action = this.action;
        String text = this.text;
        LoginActivity loginActivity = this.activity;
        switch(action) {
            case 0: {
                // Stays -1 unless the request throws, so a null or empty id with no exception
                // leads to the default error text with code -1.
                int errorCode = -1;
                try {
                    ApiClient2 client = loginActivity.libraryController.client;
                    HashMap map = new HashMap<>();
                    map.put("name", text);
                    Object response = client.request(map, "auth", "getSamlIdpId");
                    idpId = ApiClient2.parseSamlIdpId(response);
                    // A null parse result becomes empty, so it falls to the error path below
                    // rather than being confused with the exception case.
                    if(idpId == null) {
                        idpId = "";
                    }
                }
                catch(ApiException e) {
                    errorCode = e.code;
                    idpId = null;
                }
                // Only a non-empty id counts as success; a null id here means the request threw.
                if(idpId != null && !idpId.isEmpty()) {
                    loginActivity.runOnUiThread(new LoginTaskRunnable(this, idpId, 1));
                    return;
                }
                // Maps the code to a message: -32137 gives the no-connection text, -32189 the
                // server text, -32175 or -32602 the invalid-input text, and any other code,
                // including -1, the default text.
                int messageId = errorCode == -32137 ? StringResourceIds.ERROR_NO_CONNECTION : (errorCode == -32189 ? StringResourceIds.ERROR_SERVER : (errorCode == -32175 || errorCode == -32602 ? StringResourceIds.ERROR_INVALID_INPUT : StringResourceIds.ERROR_DEFAULT));
                // The %%error_code%% placeholder receives the numeric code; for example, an
                // exception code of -32189 puts "-32189" into the server error text.
                String message = loginActivity.getResources().getString(messageId).replace("%%error_code%%", String.valueOf(errorCode));
                loginActivity.runOnUiThread(new LoginTaskRunnable(this, message, 0));
                return;
            }
            case 1: {
                Account account = loginActivity.account;
                // The listener keeps this task, so the confirm handler can read the activity, and
                // it can read text as the login id.
                DialogClickListener dialogClickListener = new DialogClickListener(this, 0);
                ArrayList dialogs = DateFormatter.pendingDialogs;
                String title = loginActivity.getResources().getString(StringResourceIds.DIALOG_ACCOUNT_REMOVE_TITLE);
                String accountName = TextUtil.getAccountDisplayName(account);
                String message = loginActivity.getResources().getString(StringResourceIds.ACCOUNT_REMOVE_MESSAGE).replace("%%account_name%%", accountName);
                String cancelText = loginActivity.getResources().getString(StringResourceIds.ACTION_CANCEL);
                String removeText = loginActivity.getResources().getString(StringResourceIds.ACTION_REMOVE);
                // Colors the whole remove label, from index 0 to its length, with the theme's
                // button color.
                Spannable removeSpannable = TextUtil.createColoredSpannable(removeText, ColorUtils.getThemeColor(ThemeColor.BUTTON), 0, removeText.length());
                AccountConfirmClickListener accountConfirmClickListener = new AccountConfirmClickListener(loginActivity, accountName, title, cancelText, dialogClickListener, removeSpannable);
                // The same colored spannable goes both to the confirm listener and to the dialog
                // builder as the positive label.
                DateFormatter.buildAlertDialog(loginActivity, title, message, removeSpannable, accountConfirmClickListener, cancelText, null, true);
                return;
            }
            default: {
                // Shows text itself as the message, so callers pass already-resolved text rather
                // than a resource id.
                DialogUtils.showMessage(loginActivity, text, true, true);
            }
        }
    }
}
