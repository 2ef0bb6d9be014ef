/*
 * Clickable text span that, when tapped, posts an answer-request status message with the answer
 * "rejected" for its status message view's message onto the shared message bus.
 */
package app.ui2;

import android.text.style.ClickableSpan;
import android.view.View;

import com.rensator.android.library.messages.MessageStatusMessage;

import app.emoji.MessageBus;

public final class RejectSpan extends ClickableSpan
{
    public final StatusMessageView item;

    public RejectSpan(final StatusMessageView messageView)
    {
        this.item = messageView;
    }

    @Override
    public final void onClick(final View v)
    {
        MessageBus.getInstance().post(new MessageStatusMessage(item.message, MessageStatusMessage.EventType.ANSWER_REQUEST, "rejected"));
    }
}
