package androidx.lifecycle;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.xmpp.XmppConnection;

import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;

import errors.AccountException;

/**
 * Shrunk runnable that several callers share; a selects the job. Kind 1 tells the other side of a chat that the user
 * composes (b true) or is active again (b false). d is the caller's object, c the second argument.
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
            default:
                // Kinds 2 to 5 (DialogClickHandler's account job, MessageLoadTask's and BackgroundTaskRunner's results) are not written yet: their screens do not compile.
                throw new IllegalStateException("c0_2 kind " + a + " is not written");
        }
    }
}
