/*
 * Fetches older chat history before a given message, on whatever thread runs it, and hands the
 * result back to the chat view. It reads the message's creation time and chat from the local
 * database, asks the history client for messages before that time, per partner for one-to-one
 * chats and per chat for group chats, and passes each one to the connection's processMessage. Each
 * step that fails or finds nothing skips the rest, and the cancel flag is checked before the fetch
 * and before each message. Every path ends by posting the outcome to the chat view and clearing
 * its loadThread.
 */
package app.ui2;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.ApiClient2;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.MessageData;
import com.rensator.messenger.components.ChatView;

import errors.AccountException;
import errors.ApiException;
import app.media.TaskExecutor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class MessageLoadTask implements Runnable
{
    public final long messageId;
    public final long referenceId;
    public final ChatView chatView;
    
    public MessageLoadTask(final ChatView chatView, final long messageId, final long referenceId) {
        this.chatView = chatView;
        this.messageId = messageId;
        this.referenceId = referenceId;
    }
    
    @Override
    public final void run() {
        // Holds the messages already processed; it can be partly filled if the run is cancelled
        // during the loop.
        final List list = new ArrayList();
        final ApiClient connection = this.chatView.connection;
        // Set only when a history list came back and every message in it was processed without a
        // cancel.
        boolean loaded = false;
        // A cancel before any work skips the fetch, and a result with loaded false and an empty
        // list is posted.
        if (!TaskExecutor.isCancelled()) {
            final MessageData data = connection.database.getMessageData(this.messageId);
            if (data != null) {
                final long time = data.getCreated().getTime();
                // A zero creation time gives no useful cut-off, so the fetch is skipped.
                if (time != 0L) {
                    Chat chat = null;
                    try {
                        chat = data.getChat();
                    }
                    catch (AccountException ex) {}
                    if (chat != null) {
                        Account account = null;
                        try {
                            account = chat.getAccount();
                        }
                        catch (AccountException ex) {}
                        if (account != null) {
                            final ApiClient2 history = connection.history;
                            // The cut-off is moved back by the history client's time offset: a
                            // creation time of 1,000,000 ms with an offset of 200 asks for
                            // messages before 999,800 ms.
                            final Date date = new Date(time - history.getTimeOffset());
                            // older messages, fetched per partner for one-to-one chats and per chat for group chats
                            List messages = null;
                            try {
                                if (!chat.isMultiUserChat()) {
                                    final String jid = connection.getConversation(chat);
                                    // A chat with no conversation id for its partner leaves
                                    // messages null, so nothing is loaded.
                                    if (!jid.isEmpty()) {
                                        messages = history.getMessagesBefore(jid, account.getJid(), date);
                                    }
                                }
                                else {
                                    messages = history.getGroupMessagesBefore(chat.getJid(), account.getJid(), date);
                                }
                            }
                            catch (ApiException ex) {}
                            // Null here covers a failed request, an empty partner id, or no
                            // request made; all leave loaded false.
                            if (messages != null) {
                                loaded = true;
                                for (final Object item : messages) {
                                    final MessageData message = (MessageData)item;
                                    // A cancel mid-list clears loaded but keeps the messages
                                    // processed so far in the list.
                                    if (TaskExecutor.isCancelled()) {
                                        loaded = false;
                                        break;
                                    }
                                    connection.processMessage(chat, message);
                                    list.add(message);
                                }
                            }
                        }
                    }
                }
            }
        }
        // View.post runs the result handler on the view's UI thread, with the loaded flag and the
        // collected messages.
        this.chatView.post(new androidx.lifecycle.c0_2(this, loaded, list, 3));
        // Cleared on every path, including cancels and failures, right after the result is queued.
        this.chatView.loadThread = null;
    }
}
