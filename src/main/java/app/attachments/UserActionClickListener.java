/*
 * Dialog click handler that keeps an activity, a chat and a user. On any button it starts a new
 * thread running a BackgroundTaskRunner with this listener and code 13, so the click returns
 * without waiting for that work.
 */
package app.attachments;

import android.app.Activity;
import android.content.DialogInterface;

import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.UserInfo;

import app.ui2.BackgroundTaskRunner;

public final class UserActionClickListener
implements DialogInterface.OnClickListener {
    public final UserInfo user;
    public final Chat chat;
    public final Activity activity;

    public UserActionClickListener(Activity activity, Chat chat, UserInfo userInfo) {
        this.user = userInfo;
        this.activity = activity;
        this.chat = chat;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        new Thread(new BackgroundTaskRunner(this, 13)).start();
    }
}
