/*
 * Applies one chat change to the main view's lists, choosing the work by the action code given at
 * construction. Codes 0 to 3 add, reconcile or remove the chat in the main chat list adapter, and
 * refresh list visibility after an add or update. Code 4 strips the chat's attachments from the
 * attachment list. Any other code drops the chat from the chat loader's entries.
 */
package app.ui2;

import app.chat.ui.AttachmentAdapter;
import app.chat.ui.ChatListAdapter2;
import app.model.ChatType;
import com.rensator.android.library.model.Attachment;
import com.rensator.android.library.model.Chat;
import com.rensator.messenger.components.AttachmentList;
import com.rensator.messenger.components.MainView;

import java.util.ArrayList;

public final class ChatListTask implements Runnable {

    public final int action;
    public final MainView mainView;
    public final Chat chat;

    public ChatListTask(final MainView mainView, final Chat chat, final int action) {
    this.action = action;

        this.mainView = mainView;
        this.chat = chat;
    }

    @Override
    @SuppressWarnings("SuspiciousMethodCalls")
    public void run() {
        switch (action) {

            case 0:
                mainView.chatListAdapter.addChat(chat);
                mainView.updateListVisibility(false);
                break;
            case 1:
                // Stays false unless the selected left pane matches the chat's type or the chat
                // exists on the server; only then is an unlisted chat added.
                boolean addChat = false;
                // A hidden or blocked chat is taken out of the list if it is present, and it is
                // never added, whatever pane is selected.
                if (chat.isHidden() || chat.isBlocked()) {
                    if (mainView.chatListAdapter.getAllChats().contains(chat))
                        mainView.chatListAdapter.removeChat(chat);
                } else if (!mainView.chatListAdapter.getAllChats().contains(chat)) {

                    // Checked last, so a chat that exists on the server is added in any pane,
                    // while one that does not is added only in the pane for its type: 3 for
                    // PRIVATE, 2 for CONTACT, 1 for COWORKER. For example, a COWORKER chat not on
                    // the server that arrives while pane 2 is selected is left out.
                    boolean showAllLeftPane = chat.isExistsOnServer();
                    if (mainView.selectedLeftPane == 3
                            && chat.getType() == ChatType.PRIVATE) {

                        addChat = true;
                    } else if (mainView.selectedLeftPane == 2
                            && chat.getType() == ChatType.CONTACT) {

                        addChat = true;
                    } else if (mainView.selectedLeftPane == 1
                            && chat.getType() == ChatType.COWORKER) {

                        addChat = true;
                    } else if (showAllLeftPane) {

                        addChat = true;
                    }

                    if (addChat) {

                        mainView.chatListAdapter.addChat(chat);
                        mainView.updateListVisibility(false);
                    }
                } else {

                    // This branch runs for a chat that is already listed and is neither hidden nor
                    // blocked: its row takes the chat's new state.
                    mainView.chatListAdapter.updateChat(chat);
                    mainView.updateListVisibility(false);
                }
                break;
            // Codes 2 and 3 do the same thing: they remove the chat without touching list
            // visibility.
            case 2:
                mainView.chatListAdapter.removeChat(chat);
                break;
            case 3:
                mainView.chatListAdapter.removeChat(chat);
                break;
            case 4:
                AttachmentList attachmentList = mainView.attachmentList;

                String jid = chat.getJid();

                AttachmentAdapter oldAttachmentAdapter = attachmentList.adapter;
                // Without an adapter there are no attachments to prune, so nothing happens.
                if (oldAttachmentAdapter != null) {
                    // Matches are gathered first and removed after the loop, because removing from
                    // an ArrayList while a for-each iterates it throws
                    // ConcurrentModificationException; the contains check keeps each attachment in
                    // the removal list only once.
                    ArrayList<Attachment> removeAttachments = new ArrayList<>();
                    ArrayList<Attachment> items = oldAttachmentAdapter.attachments;
                    for (Attachment a : items) {
                        if (jid.equals(a.getThreadJid()) && !removeAttachments.contains(a))
                            removeAttachments.add(a);
                    }
                    for (Attachment a : removeAttachments)
                        items.remove(a);

                    // Emptied so the same list can collect the matches from the hidden
                    // attachments.
                    removeAttachments.clear();

                    items = oldAttachmentAdapter.hiddenAttachments;
                    for (Attachment a : items) {
                        if (jid.equals(a.getThreadJid()) && !removeAttachments.contains(a))
                            removeAttachments.add(a);
                    }
                    for (Attachment a : removeAttachments)
                        items.remove(a);

                    // Both collections are pruned before a single sort and rebuild, and then the
                    // placeholder is refreshed because the list may now be empty.
                    oldAttachmentAdapter.sortAndRebuild();
                    attachmentList.updatePlaceholder();
                }
                break;
            default:

                ChatListAdapter2 chatAdapter = mainView.chatLoader;
                chatAdapter.entries.remove(chat);
                // Identity check: the selection is cleared only when it is this very chat object,
                // so the loader does not keep a removed chat selected.
                if (chatAdapter.selectedItem == chat)
                    chatAdapter.selectedItem = null;

                chatAdapter.sortItems();
        }
    }
}
