/*
 * Applies message data to a StatusMessageView in one of two ways, chosen by the id given at
 * construction. Id 0 reloads the message by its id from DatabaseManager and applies the stored
 * copy only if one is found. Any other id clears the view's cached question option and answer
 * texts, then applies the data it was built with.
 */
package app.ui2;

import app.store.DatabaseManager;
import com.rensator.android.library.model.MessageData;

public final class MessageDataUpdateRunnable implements Runnable {
    public final int taskId;
    public final StatusMessageView owner;
    public final MessageData messageData;

    public MessageDataUpdateRunnable(StatusMessageView owner, MessageData messageData, int i) {
        this.taskId = i;
        this.owner = owner;
        this.messageData = messageData;
    }

    @Override
    public final void run() {
        int i = this.taskId;
        StatusMessageView owner = this.owner;
        MessageData messageData = this.messageData;
        switch (i) {
            case 0:
                MessageData messageData2 = DatabaseManager.getInstance().getMessageData(messageData.getId());
                if (messageData2 != null) {
                    owner.setMessageData(messageData2);
                    return;
                }
                return;
            default:
                owner.questionOptionsText = null;
                owner.questionAnswersText = null;
                owner.setMessageData(messageData);
                return;
        }
    }
}
