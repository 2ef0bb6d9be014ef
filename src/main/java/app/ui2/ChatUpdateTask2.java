/*
 * Applies a message event to the main view's lists, chosen by mode. Mode 0 refreshes the chat if
 * the list holds an equal chat and, for attachment messages, adds new attachments to the
 * attachment adapter. Mode 1 refreshes the chat matched by id and, when the message is deleted,
 * drops its attachments and its entry in the chat loader. Other modes only refresh the chat
 * matched by id. Each refresh also calls updateListVisibility(false).
 */
package app.ui2;

import app.chat.ui.AttachmentAdapter;
import types.MessageType;
import com.rensator.android.library.model.Attachment;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.MessageData;
import com.rensator.messenger.components.MainView;

public final class ChatUpdateTask2 implements Runnable {
    public final int mode;
    public final MainView mainView;
    public final Chat chat;
    public final MessageData data;

    public ChatUpdateTask2(final MainView mainView, final Chat chat, final MessageData data, final int mode) {
        this.mode = mode;
        this.mainView = mainView;
        this.chat = chat;
        this.data = data;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                if (this.mainView.chatListAdapter != null) {
                    boolean found = false;
                    for (final Chat c : this.mainView.chatListAdapter.getAllChats()) {
                        // Mode 0 matches chats with equals, while the other modes compare ids.
                        if (c.equals(this.chat)) {
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        this.mainView.chatListAdapter.updateChat(this.chat);
                        this.mainView.updateListVisibility(false);
                    }
                }
                if (this.data.getType() == MessageType.ATTACHMENT && this.mainView.attachmentList != null) {
                    for (final Attachment attachment : this.data.getAttachments()) {
                        // The adapter is read on each pass; while it is null every attachment is
                        // skipped, and null attachments are skipped as well.
                        final AttachmentAdapter adapter = this.mainView.attachmentList.adapter;
                        if (adapter == null || attachment == null) {
                            continue;
                        }
                        // contains keeps duplicates out of the list, and applyFilter runs after
                        // each single addition.
                        if (!adapter.attachments.contains(attachment)) {
                            adapter.attachments.add(attachment);
                            adapter.applyFilter();
                        }
                    }
                }
                break;
            case 1:
                if (this.mainView.chatListAdapter != null) {
                    for (Chat c : this.mainView.chatListAdapter.getAllChats()) {
                        if (c.getId() == this.chat.getId()) {
                            this.mainView.chatListAdapter.updateChat(this.chat);
                            this.mainView.updateListVisibility(false);
                            break;
                        }
                    }
                    // Deletion is handled only when chatListAdapter exists, since it sits inside
                    // that check.
                    if (this.data.isDeleted()) {
                        if (this.mainView.attachmentList != null) {
                            this.mainView.attachmentList.removeAttachmentsByReference(this.data.getReferenceId());
                        }
                        if (this.mainView.chatLoader != null) {
                            this.mainView.chatLoader.entries.remove(this.data);
                            // Compared by identity: the selection is cleared only if it is this
                            // very MessageData object.
                            if (this.mainView.chatLoader.selectedItem == this.data) {
                                this.mainView.chatLoader.selectedItem = null;
                            }
                            // Resorting runs even when nothing was removed.
                            this.mainView.chatLoader.sortItems();
                        }
                    }
                }
                break;
            default:
                if (this.mainView.chatListAdapter != null) {
                    for (final Chat c : this.mainView.chatListAdapter.getAllChats()) {
                        if (c.getId() == this.chat.getId()) {
                            this.mainView.chatListAdapter.updateChat(this.chat);
                            this.mainView.updateListVisibility(false);
                            break;
                        }
                    }
                }
                break;
        }
    }
}
