/*
 * Applies one chat change to the ShareActivity's chat list adapter: action 0 adds the chat, 1
 * updates it, and any other action removes it. Each branch does nothing while the adapter is null.
 */
package app.ui;

import com.rensator.android.library.model.Chat;
import com.rensator.messenger.ShareActivity;

import app.chat.ui.ChatListAdapter;

public final class ShareChatRunnable implements Runnable {

    public final int action;

    public final ShareActivity activity;

    public final Chat chat;

    public ShareChatRunnable(ShareActivity activity, Chat chat, int action) {
        this.action = action;
        this.activity = activity;
        this.chat = chat;
    }

    @Override
    public final void run() {
        int action = this.action;
        Chat chat = this.chat;
        ShareActivity shareActivity = this.activity;
        switch (action) {
            case 0:
                // Only chats that are open, not hidden and present on the server are added; a
                // closed, hidden or server-missing chat is ignored here, while update and remove
                // accept any chat.
                if (shareActivity.chatAdapter != null && !chat.isClosed() && !chat.isHidden() && chat.isExistsOnServer()) {
                    shareActivity.chatAdapter.addChat(chat);
                    return;
                }
                return;
            case 1:
                ChatListAdapter chatListAdapter = shareActivity.chatAdapter;
                if (chatListAdapter != null) {
                    chatListAdapter.updateChat(chat);
                    return;
                }
                return;
            default:
                ChatListAdapter chatListAdapter2 = shareActivity.chatAdapter;
                if (chatListAdapter2 != null) {
                    chatListAdapter2.removeChat(chat);
                    return;
                }
                return;
        }
    }
}
