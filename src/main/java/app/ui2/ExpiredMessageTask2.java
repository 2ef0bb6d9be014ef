/*
 * When run, checks whether the status view's message has expired and, only then, posts an EXPIRED
 * MessageStatusMessage on the shared MessageBus.
 */
package app.ui2;

import com.rensator.android.library.messages.MessageStatusMessage;
import app.emoji.MessageBus;

public final class ExpiredMessageTask2 implements Runnable {

    public final StatusMessageView holder;

    public ExpiredMessageTask2(StatusMessageView statusMessageView) {
        this.holder = statusMessageView;
    }

    @Override
    public final void run() {
        StatusMessageView statusMessageView = this.holder;
        if (statusMessageView.message.isExpired()) {
            MessageBus.getInstance().post(new MessageStatusMessage(statusMessageView.message, MessageStatusMessage.EventType.EXPIRED));
        }
    }
}
