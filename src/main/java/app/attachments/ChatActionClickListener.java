/*
 * Dialog click handler whose action code decides what a click does. Codes 1 and 2 open a
 * confirm/cancel dialog whose confirm handler is a new listener of this class with code 3 or 0.
 * Code 0 and any other code start a background thread running a BackgroundTaskRunner with code 8
 * or 14. The clicked button index is ignored.
 */
package app.attachments;

import android.app.Activity;
import android.content.DialogInterface;

import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Chat;

import app.support.util.DateFormatter;
import app.ui2.BackgroundTaskRunner;

public final class ChatActionClickListener
implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final int action;
    public final Chat chat;

    public ChatActionClickListener(Activity activity, Chat chat, int n) {
        this.action = n;
        this.activity = activity;
        this.chat = chat;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        switch (this.action) {
            case 0: {
                // Work runs on a new thread so this dialog callback on the UI thread returns at
                // once.
                new Thread(new BackgroundTaskRunner(this, 8)).start();
                return;
            }
            case 1: {
                DateFormatter.showOptionDialog(this.activity, StringResourceIds.chatConfirmPrimary, StringResourceIds.dialogConfirm, new ChatActionClickListener(this.activity, this.chat, 3), StringResourceIds.dialogCancel, null);
                return;
            }
            case 2: {
                DateFormatter.showOptionDialog(this.activity, StringResourceIds.chatConfirmSecondary, StringResourceIds.dialogConfirm, new ChatActionClickListener(this.activity, this.chat, 0), StringResourceIds.dialogCancel, null);
                return;
            }
            default: {
                new Thread(new BackgroundTaskRunner(this, 14)).start();
                return;
            }
        }
    }
}
