package app.ui2;

import com.rensator.android.library.model.MessageData;

/**
 * Applies a message change to its view on the UI thread. Kind 0: the message was updated, so the
 * view takes the new data and redraws; any other kind: only the delivery status changed.
 */
public final class StatusUpdateRunnable implements Runnable {
    public final ChatMessageView messageView;
    public final MessageData messageData;
    public final int kind;

    public StatusUpdateRunnable(ChatMessageView messageView, MessageData messageData, int kind) {
        this.messageView = messageView;
        this.messageData = messageData;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                messageView.messageData = messageData;
                messageView.updateText();
                messageView.refreshViews();
                return;
            default:
                ChatMessageView.applyStatus(messageView, messageData.getStatus());
        }
    }
}
