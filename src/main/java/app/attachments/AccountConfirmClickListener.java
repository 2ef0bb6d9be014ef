/*
 * Defers a confirmation dialog until a click: the constructor only stores the activity, account
 * name, texts and listener, and onClick builds the dialog from them.
 */
package app.attachments;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Spannable;

import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.LoginActivity;

import app.support.util.DateFormatter;
import app.ui.DialogClickListener;

/**
 * Clicking opens a second text dialog whose remove button (the spannable text) runs the listener;
 * the other button (message) only closes it.
 */
public final class AccountConfirmClickListener
implements DialogInterface.OnClickListener {
    public final String title;
    public final String accountName;
    public final CharSequence text;
    public final DialogInterface.OnClickListener listener;
    public final String message;
    public final Activity activity;

    /**
     * Arguments map in order to account name, title and message; the Spannable becomes text and
     * the DialogClickListener becomes the stored listener.
     */
    public AccountConfirmClickListener(LoginActivity loginActivity, String string, String string2, String string3, DialogClickListener onClickListener, Spannable spannable) {
        this.activity = loginActivity;
        this.accountName = string;
        this.title = string2;
        this.message = string3;
        this.listener = onClickListener;
        this.text = spannable;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        // The account name goes into the localized resource string; String.replace swaps every
        // occurrence of the placeholder, and a string without it is shown unchanged.
        String string = this.activity.getResources().getString(StringResourceIds.accountNameMessage).replace("%%account_name%%", this.accountName);
        DateFormatter.buildAlertDialog(this.activity, this.title, string, this.text, this.listener, this.message, null, true);
    }
}
