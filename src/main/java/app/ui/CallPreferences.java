package app.ui;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.UserInfo;

import java.util.ArrayList;

import app.dialog.DialogUtils;
import errors.ApiException;

/**
 * Adds the users picked in AddParticipantsActivity to a group chat. Mode 0 runs on a background
 * thread and calls the server; on failure it posts itself in mode 1, which shows the error on the
 * UI thread.
 */
public final class CallPreferences implements Runnable {

    public final ChatBaseActivity activity;
    public final Chat chat;
    public final ArrayList<UserInfo> members;
    public final int mode;

    public CallPreferences(ChatBaseActivity activity, Chat chat, ArrayList<UserInfo> members, int mode) {
        this.activity = activity;
        this.chat = chat;
        this.members = members;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (mode == 0) {
            // Nothing to add is no failure.
            if (members.isEmpty()) {
                return;
            }
            boolean added = false;
            try {
                // On success addMembers stores the members and posts MEMBERS_UPDATED.
                added = ApiClient.getInstance(activity).addMembers(chat, members);
            } catch (ApiException ignored) {
            }
            if (!added) {
                activity.runOnUiThread(new CallPreferences(activity, chat, members, 1));
            }
            return;
        }
        // The same message as a failed member removal.
        DialogUtils.showMessage(activity, StringResourceIds.hash_313446c5ee93d27d9d4ba5b4989fb883);
    }
}
