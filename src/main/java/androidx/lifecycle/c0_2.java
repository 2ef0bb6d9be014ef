package androidx.lifecycle;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.ApiClient2;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.messages.AccountStatusMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.xmpp.XmppConnection;
import com.rensator.messenger.components.ChatView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;

import app.attachments.ProviderActionClickListener;
import app.dialog.DialogUtils;
import app.emoji.MessageBus;
import app.ui.UiActionTask2;
import app.ui2.BackgroundTaskRunner;
import app.ui2.MessageLoadTask;
import errors.AccountException;
import errors.ApiException;
import t1.BaseActivity;

/**
 * Shrunk runnable that several callers share; a selects the job. Kind 1 tells the other side of a
 * chat that the user composes (b true) or is active again (b false). Kind 2 sends a newsletter
 * answer, kind 3 shows MessageLoadTask's page, kinds 4 and 5 show BackgroundTaskRunner's delete
 * and reject results. d is the caller's object, c the second argument.
 */
public final class c0_2 implements Runnable {

    public final int a;
    public boolean b;
    public final Object c;
    public final Object d;

    public c0_2(Object d, Object c, boolean b, int a) {
        this.a = a;
        this.d = d;
        this.c = c;
        this.b = b;
    }

    public c0_2(Object d, boolean b, Object c, int a) {
        this.a = a;
        this.d = d;
        this.c = c;
        this.b = b;
    }

    @Override
    public final void run() {
        switch (a) {
            case 1: {
                final ApiClient apiClient = (ApiClient) d;
                final Chat chat = (Chat) c;
                final Account account;
                try {
                    account = chat.getAccount();
                } catch (AccountException e) {
                    return;
                }
                final XmppConnection connection = apiClient.getXmppConnection(account, true);
                if (connection == null) {
                    return;
                }
                final ChatStateExtension state = new ChatStateExtension(b ? ChatState.composing : ChatState.active);
                if (chat.isMultiUserChat()) {
                    connection.sendGroupMessage(chat.getJid(), null, XmppConnection.generateStanzaId(), state);
                } else {
                    connection.sendChatMessage(chat.getJid(), null, XmppConnection.generateStanzaId(), state);
                }
                return;
            }
            case 2: {
                // DialogClickHandler's newsletter answer (b: subscribe or decline), sent off the
                // UI thread; either answer stops the dialog from coming back
                final BaseActivity activity = (BaseActivity) d;
                final Account account = (Account) c;
                final ApiClient apiClient = ApiClient.getInstance(activity);
                final HashMap<String, Object> params = new HashMap<>();
                params.put("userJid", account.getJid());
                params.put("newsletter", b);
                boolean saved;
                try {
                    saved = ApiClient2.toBoolean(apiClient.apiClient.call(params, "user", "setNewsletter"));
                } catch (ApiException e) {
                    saved = false;
                }
                if (saved) {
                    account.setNewsletter(b);
                    account.setNewsletterPopup(false);
                    apiClient.database.saveAccount(account);
                    MessageBus.getInstance().post(new AccountStatusMessage(account, AccountStatusMessage.EventType.UPDATED));
                }
                activity.runOnUiThread(new UiActionTask2(0, this, saved));
                return;
            }
            case 3: {
                // MessageLoadTask's page: the messages before the one the chat was opened at,
                // shown with that message, unless another chat was opened meanwhile
                final MessageLoadTask task = (MessageLoadTask) d;
                final ChatView chatView = task.chatView;
                final List loaded = (List) c;
                if (chatView.chat == null || chatView.chat.getId() != task.referenceId) {
                    return;
                }
                chatView.messagesAdapter.setProgressVisible(false);
                if (!b) {
                    DialogUtils.showMessage(chatView.activity, StringResourceIds.hash_6429b035052f2ab674f547c273551825, false, chatView.keyboardVisible);
                }
                final ArrayList messages = new ArrayList(loaded);
                final MessageData selected = chatView.connection.database.getMessageData(task.messageId);
                if (selected != null) {
                    messages.add(selected);
                }
                chatView.messagesAdapter.addMessages(messages);
                // a short page reaches the beginning of the chat (the server pages by 20)
                if (b && loaded.size() < 20 && !chatView.messagesAdapter.hasBeginning) {
                    chatView.messagesAdapter.hasBeginning = true;
                    chatView.messagesAdapter.rebuildItems();
                    chatView.messagesAdapter.notifyDataSetChanged();
                }
                final int position = chatView.messagesAdapter.items.indexOf(selected);
                if (position != -1 && chatView.messagesListView != null) {
                    chatView.messagesListView.scrollToPositionFromTop(position, 0);
                }
                return;
            }
            case 4:
            case 5: {
                // BackgroundTaskRunner's result on the UI thread: 4 a deleted message (own copy
                // marked deleted as the others' are), 5 a request answered with "reject"; c is the
                // message text for the notice
                final ProviderActionClickListener listener = (ProviderActionClickListener) ((BackgroundTaskRunner) d).target;
                final MessageData messageData = (MessageData) listener.model;
                if (a == 4 && b) {
                    try {
                        final Chat chat = messageData.getChat();
                        ApiClient.getInstance(listener.activity).markMessageDeleted(chat.getAccount(), chat.getJid(), messageData.getReferenceId(), chat.isMultiUserChat());
                    } catch (AccountException e) {
                        // the chat is gone: nothing left to mark
                    }
                }
                final int notice = a == 4 ? (b ? StringResourceIds.message_deleted_notice : StringResourceIds.message_not_deleted_notice)
                        : (b ? StringResourceIds.messageActionNotice : StringResourceIds.request_answer_failed_notice);
                final String text = (String) c;
                final String shown = listener.activity.getResources().getString(notice);
                DialogUtils.showMessage(listener.activity, text.isEmpty() ? shown : shown + " \"" + text + "\"", false, false);
                return;
            }
            default:
                throw new IllegalStateException("c0_2 kind " + a + " is unknown");
        }
    }
}
