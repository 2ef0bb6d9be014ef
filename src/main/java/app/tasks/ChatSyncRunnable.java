package app.tasks;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;

/**
 * Posted by ApiClient.refreshChat for a one-to-one chat (mode 2): syncs the chat's messages
 * through its conversation. A chat without a conversation has nothing to sync.
 */
public final class ChatSyncRunnable implements Runnable {
    public final ApiClient client;
    public final String conversation;
    public final Account account;
    public final Chat chat;
    public final int mode;

    public ChatSyncRunnable(ApiClient client, String conversation, Account account, Chat chat, int mode) {
        this.client = client;
        this.conversation = conversation;
        this.account = account;
        this.chat = chat;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (this.conversation == null || this.conversation.isEmpty()) {
            return;
        }
        this.client.syncChatMessages(this.chat.getJid(), this.account, false, true);
    }
}
