/*
 * Background loader for one batch of a chat's message history. It resolves the chat's account,
 * then loads from the history store: group messages for multi-user chats, or messages with the
 * resolved partner JID for one-to-one chats. Each message is processed through the API client
 * before it is collected. Whatever the outcome, the task posts a ChatUpdateTask to the chat view
 * and then clears the view's loadThread.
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
import java.util.List;

public final class LoadMessagesTask implements Runnable
{
    public final ChatView chatView;
    public final int page;
    public final String search;
    public final long chatId;
    public final Chat chat;

    public LoadMessagesTask(final ChatView chatView, final int page, final String search, final long chatId,
                     final Chat chat)
    {
        this.chatView = chatView;
        this.page = page;
        this.search = search;
        this.chatId = chatId;
        this.chat = chat;
    }

    @Override
    public final void run()
    {
        boolean complete = false;
        // With page 45, position is 2 and lastPage is false; with page 15, position is 0 and
        // lastPage is true.
        final boolean lastPage = page < 20;
        final int position = page / 20;
        final ArrayList<MessageData> dataList = new ArrayList<>();
        final ApiClient api = chatView.connection;

        // When the executor is stopped or there is no chat, nothing is loaded, but an empty,
        // incomplete result is still posted below.
        if(!TaskExecutor.isStopped() && chat != null)
        {
            Account account = null;
            try
            {
                account = chat.getAccount();
            }
            catch(AccountException e)
            {
                // ignore
            }

            if(account != null)
            {
                final boolean multiUserChat = chat.isMultiUserChat();
                final ApiClient2 store = api.history;
                List<MessageData> messages = null;
                try
                {
                    if(multiUserChat)
                    {
                        messages = store.loadGroupMessages(account.getJid(), chat.getJid(), search, position);
                    }
                    else
                    {
                        // For one-to-one chats the partner JID is resolved first; an empty JID
                        // leaves messages null, so the result is reported as incomplete.
                        final String partnerJid = api.getConversation(chat);
                        if(!partnerJid.isEmpty())
                        {
                            messages = store.loadChatMessages(account.getJid(), partnerJid, search, position);
                        }
                    }
                }
                catch(ApiException e)
                {
                    // nothing loaded, post an empty result
                    messages = null;
                }

                if(messages != null)
                {
                    // The result counts as complete only if a list came back and the loop was not
                    // cut short by a stop; an empty list is complete with no data.
                    complete = true;
                    for(MessageData messageData : messages)
                    {
                        if(TaskExecutor.isStopped())
                        {
                            complete = false;
                            break;
                        }
                        api.processMessage(chat, messageData);
                        dataList.add(messageData);
                    }
                }
            }
        }

        // The post runs before loadThread is cleared, so the UI receives the result before the
        // view is marked as free to start another load.
        chatView.post(new ChatUpdateTask(this, complete, dataList, lastPage));
        chatView.loadThread = null;
    }
}
