/*
 * Creates message data through the chat view's ApiClient from the query text, chat, date, location
 * and list. It then posts the result back to the view in a TaskRunnable with code 28. When the
 * view has no connection, nothing is created and nothing is posted.
 */
package app.ui2;

import android.location.Location;

import app.dispatch.TaskRunnable;
import com.rensator.android.library.ApiClient;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.MessageData;
import com.rensator.messenger.components.ChatView;

import java.util.Date;
import java.util.List;

public final class MessageDataLoader implements Runnable {

    public final ChatView owner;
    public final String query;
    public final Chat chat;
    public final Date date;
    public final Location location;
    public final List items2;

    public MessageDataLoader(ChatView chatView, String str, Chat chat, Date date, Location location, List list) {
        this.owner = chatView;
        this.query = str;
        this.chat = chat;
        this.date = date;
        this.location = location;
        this.items2 = list;
    }

    @Override
    public final void run() {
        ChatView owner = this.owner;
        // The connection is read once, so the null check and the createMessage call use the same
        // reference.
        ApiClient connection = owner.connection;
        if (connection == null) {
            return;
        }
        MessageData messageData = connection.createMessage(this.query, this.chat, this.date, this.location, this.items2);
        owner.post(new TaskRunnable(28, this, messageData));
    }
}
