/*
 * Runnable whose job depends on kind. Kind 0 loads older chat messages off the UI thread and posts
 * a ChatUpdateTask to the ChatView; kind 1 hands an already loaded chat list to the MainView's
 * adapter. Each of the two constructors sets kind and fixes the types that owner and payload hold.
 * For kind 0, each page comes from the local cache first and is fetched from the archive API when
 * the cache has fewer than 20 messages; afterwards the ChatView's loadThread is cleared.
 */
package app.ui2;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.ApiClient2;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.MessageData;
import com.rensator.messenger.components.ChatView;
import com.rensator.messenger.components.MainView;

import errors.AccountException;
import errors.ApiException;
import app.media.TaskExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MessageLoader implements Runnable {

    /**
     * 0 from the ChatView constructor and 1 from the MainViewTask one; run treats any value other
     * than 0 like 1.
     */
    public final int kind;
    public final Object owner;
    public final Object payload;
    /**
     * For kind 0, the number of messages already shown, divided by 20 to get the page index; for
     * kind 1, compared with MainView.selectedLeftPane.
     */
    public final int offset;
    public final long accountId;

    public MessageLoader(ChatView chatView, int offset, long accountId, Chat chat) {
        this.kind = 0;
        this.owner = chatView;
        this.offset = offset;
        this.accountId = accountId;
        this.payload = chat;
    }

    public MessageLoader(MainViewTask mainViewTask, long accountId, int offset, ArrayList chats) {
        this.kind = 1;
        this.owner = mainViewTask;
        this.accountId = accountId;
        this.payload = chats;
        this.offset = offset;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // Example: offset 19 gives firstPage true and page 0, while offset 20 gives false
                // and page 1.
                boolean firstPage = offset < 20;
                ArrayList<MessageData> messages = new ArrayList<>();
                ChatView chatView = (ChatView) owner;
                // If the adapter already has the chat's beginning, no page is loaded and an empty
                // list is posted with reachedEnd true.
                boolean reachedEnd = chatView.messagesAdapter.hasBeginning;
                boolean noSeenMessage = true;
                boolean emptyPage = false;
                int nextPage = offset / 20;
                // keep loading pages of 20 until a seen message, an empty page or the end is reached
                while (!reachedEnd && noSeenMessage && !emptyPage) {
                    // Example: offset 45 with nothing loaded yet gives page 2, and the next pass
                    // gives page 3.
                    int page = nextPage++;
                    ArrayList<MessageData> pageMessages = new ArrayList<>();
                    if (chatView.loadFromCache) {
                        ArrayList<MessageData> cached = chatView.connection.getMessagePage(chatView.chat, page);
                        if (cached != null) {
                            pageMessages.addAll(cached);
                        }
                    }
                    fetch:
                    {
                        // Fewer than 20 cached messages, including none, counts as incomplete;
                        // cache use is then switched off on the chat view, so later pages skip the
                        // cache.
                        if (pageMessages.size() < 20) {
                            chatView.loadFromCache = false;
                            ApiClient apiClient = chatView.connection;
                            Chat chat = (Chat) payload;
                            if (!TaskExecutor.isStopped() && chat != null) {
                                Account account = null;
                                try {
                                    account = chat.getAccount();
                                } catch (AccountException e) {
                                }
                                // A missing account, an empty peer or group JID, or an
                                // ApiException leaves fetched null, so the cached messages are
                                // kept.
                                if (account != null) {
                                    boolean multiUserChat = chat.isMultiUserChat();
                                    ApiClient2 apiClient2 = apiClient.archive;
                                    List<MessageData> fetched = null;
                                    if (!multiUserChat) {
                                        String peerJid = apiClient.getConversation(chat);
                                        if (!peerJid.isEmpty()) {
                                            try {
                                                fetched = apiClient2.getMessages(peerJid, page, account.getJid());
                                            } catch (ApiException e) {
                                            }
                                        }
                                    } else {
                                        String jid = chat.getJid();
                                        if (!jid.isEmpty()) {
                                            try {
                                                fetched = apiClient2.getGroupMessages(jid, page, account.getJid());
                                            } catch (ApiException e) {
                                            }
                                        }
                                    }
                                    if (fetched != null) {
                                        pageMessages.clear();
                                        Iterator<MessageData> iterator = fetched.iterator();
                                        while (true) {
                                            if (!iterator.hasNext()) {
                                                // A full page of 20 means more may exist, and a
                                                // shorter one marks the end; for example, 12 fetched
                                                // messages set reachedEnd true. The labeled break
                                                // skips the reset below.
                                                reachedEnd = fetched.size() < 20;
                                                break fetch;
                                            }
                                            MessageData next = iterator.next();
                                            // A stop request leaves the loop through a plain
                                            // break, which reaches the reset below, so a partial
                                            // page never marks the end.
                                            if (TaskExecutor.isStopped()) {
                                                break;
                                            }
                                            // Messages without a reference id, and expired ones,
                                            // are skipped without being processed.
                                            if (next.getReferenceId() == null || next.getReferenceId().isEmpty()
                                                    || next.isExpired()) {
                                                continue;
                                            }
                                            next.setInOrder(true);
                                            apiClient.processMessage(chat, next);
                                            pageMessages.add(next);
                                        }
                                    }
                                }
                            }
                            // Reached when fetching was skipped, failed or stopped, so the end is
                            // not assumed in those cases.
                            reachedEnd = false;
                        }
                    }
                    // An empty page that is not the end stops the loop; otherwise a page holding
                    // any already seen message stops further pages. Once the end is reached,
                    // neither check runs and the loop ends on reachedEnd.
                    if (!reachedEnd && pageMessages.isEmpty()) {
                        emptyPage = true;
                    } else if (!reachedEnd) {
                        for (MessageData message : pageMessages) {
                            if (message.isHasSeen()) {
                                noSeenMessage = false;
                                break;
                            }
                        }
                    }
                    messages.addAll(pageMessages);
                }
                // The result is applied on the ChatView's UI thread, and loadThread is cleared
                // from this worker right after posting.
                chatView.post(new ChatUpdateTask(this, messages, reachedEnd, firstPage));
                chatView.loadThread = null;
                return;
            }
            default: {
                MainViewTask mainViewTask = (MainViewTask) owner;
                MainView mainView = mainViewTask.mainView;
                if (mainView.chatListAdapter != null) {
                    Account account = mainView.sessionManager.getCurrentAccount();
                    // Results are applied only if the current account and selected pane still
                    // match those of the load; otherwise they are dropped, for example after
                    // switching account.
                    if (account != null && account.getId() == this.accountId && mainView.selectedLeftPane == offset) {
                        mainView.chatListAdapter.hideLoadingIndicator();
                        mainView.chatListAdapter.addChats((List) payload);
                        // With chats shown, a fully loaded list only updates visibility and an
                        // incomplete one asks the server for more; an empty adapter does neither.
                        if (!mainView.chatListAdapter.isEmpty()) {
                            if (mainView.allChatsLoaded) {
                                mainView.updateListVisibility(false);
                            } else {
                                mainView.loadChatsFromServer(false);
                            }
                        }
                        // refreshMode is reset only when the results were applied.
                        mainView.refreshMode = 0;
                    }
                }
                return;
            }
        }
    }
}
