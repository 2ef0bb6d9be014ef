/*
 * Brings an open chat view in line with the stored state of a chat, choosing the work by action
 * code. Each branch acts only when the view currently shows that chat. Code 0 reloads the chat and
 * refreshes its screen, code 1 reloads it and refreshes participants and mentions, and other codes
 * close it.
 */
package app.ui2;

import app.store.DatabaseManager;
import com.rensator.android.library.model.Chat;
import com.rensator.messenger.components.ChatView;

public final class ChatViewTask implements Runnable {

    public final int action;
    public final ChatView view;
    public final Chat chat;

    public ChatViewTask(final ChatView view, final Chat chat, final int action) {
    this.action = action;

        this.view = view;
        this.chat = chat;
    }

    @Override
    public void run() {
        switch (action) {

            case 0:
                // Code 0 matches the chat by equals, while the other codes compare ids.
                if (view.chat != null && chat.equals(view.chat))
                {
                    // The chat is read again from the database, and nothing changes when it is no
                    // longer found.
                    Chat updatedChat = DatabaseManager.getInstance().getChat(chat.getId());
                    if (updatedChat != null)
                    {

                        if (updatedChat.isHidden() || updatedChat.isBlocked())
                        {

                            view.clearChat();
                            return;
                        }

                        // This is compared before view.chat is replaced, because the old value is
                        // what shows whether the history setting changed; a change reopens the
                        // chat from scratch.
                        if (view.chat.isShowMessageHistory() != updatedChat.isShowMessageHistory())
                        {

                            view.clearChat();
                            view.openChat(updatedChat.getId(), -1L, null);
                        }

                        view.chat = updatedChat;

                        if (!view.chat.isHasSeen() && view.visible && view.mode == 0)
                            view.postDelayedUpdate();

                        view.updateChatUi();
                    }
                }
                break;
            case 1:
                if(view.chat != null && chat.getId() == view.chat.getId()) {
                    Chat updatedChat = DatabaseManager.getInstance().getChat(chat.getId());
                    if(updatedChat != null) {

                        view.chat = updatedChat;

                        view.updateParticipants();
                        view.updateMentionList();
                    }
                }
                break;
            default:
                if (view.chat != null && view.chat.getId() == chat.getId()) {

                    view.clearChat();
                    if (view.activity.isSearchEnabled()) {

                        view.activity.finish();
                    }
                }
        }
    }
}
