/*
 * Posts a cancel-request event for the message shown by the given status view whenever the span's
 * text is clicked.
 */
package app.ui2;

import android.text.style.ClickableSpan;
import android.view.View;

import app.emoji.MessageBus;

import com.rensator.android.library.messages.MessageStatusMessage;

public final class CancelRequestSpan extends ClickableSpan
{
    public final StatusMessageView statusView;
    
    public CancelRequestSpan(final StatusMessageView statusView) {
        this.statusView = statusView;
    }
    
    @Override
    public final void onClick(final View view) {
        // The message is read from the status view at click time, not at construction, so the
        // event names whatever message that view holds when tapped.
        MessageBus.getInstance().post(new MessageStatusMessage(this.statusView.message, MessageStatusMessage.EventType.CANCEL_REQUEST));
    }
}
