/*
 * Toggles a chat setting through ApiClient on the calling thread. Only when that call returns
 * false does it post a BackgroundTaskRunner to the UI thread, with a code for that action. Action
 * 0 flips the bookmark, 1 advances the flag, and any other value flips the important mark.
 */
package app.attachments;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.model.Chat;

import app.model.ChatFlag;
import t1.BaseActivity;
import app.ui2.BackgroundTaskRunner;

public final class ChatActionTask
implements Runnable {
    public final int action;
    public final Chat chat;
    public final BaseActivity activity;

    public ChatActionTask(int n, Chat chat, BaseActivity baseActivity) {
        this.action = n;
        this.chat = chat;
        this.activity = baseActivity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            default: {
                BaseActivity baseActivity = this.activity;
                boolean bl = this.chat.isImportant();
                // The new value is the inverse of the chat's current importance; a true result
                // ends the task without touching the UI.
                if (ApiClient.getInstance(baseActivity).markChatImportant(this.chat, !bl)) return;
                baseActivity.runOnUiThread(new BackgroundTaskRunner(this, 17));
                return;
            }
            case 1: {
                BaseActivity baseActivity;
                ChatFlag flag = this.chat.getFlag();
                ChatFlag none = ChatFlag.NONE;
                ChatFlag flagged = ChatFlag.FLAGGED;
                // Cycles NONE -> FLAGGED -> DONE -> NONE
                ChatFlag next = flag == none ? flagged : (flag == flagged ? ChatFlag.DONE : ChatFlag.NONE);
                if (ApiClient.getInstance(this.activity).flagChat(this.chat, next)) return;
                baseActivity = this.activity;
                baseActivity.runOnUiThread(new BackgroundTaskRunner(this, 16));
                return;
            }
            case 0: 
        }
        // Action 0 reaches here by leaving the switch through its empty case.
        BaseActivity baseActivity = this.activity;
        boolean bl = !this.chat.isBookmarked();
        if (ApiClient.getInstance(baseActivity).setBookmark(this.chat, bl)) return;
        baseActivity.runOnUiThread(new BackgroundTaskRunner(this, 15));
    }
}
