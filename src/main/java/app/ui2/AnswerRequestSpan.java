/*
 * A clickable text span that, when tapped, posts an answer-request status message to the shared
 * message bus, carrying the owning view's message and its currently selected option names.
 */
package app.ui2;

import android.text.style.ClickableSpan;
import android.view.View;

import app.emoji.MessageBus;

import com.rensator.android.library.messages.MessageStatusMessage;

import java.util.List;

public final class AnswerRequestSpan extends ClickableSpan {
    public final StatusMessageView owner;
    public AnswerRequestSpan(StatusMessageView view) {
        owner = view;
    }
    @Override
    public void onClick(View v) {
        StatusMessageView view = owner;
        List<String> list = view.selectedOptionNames;
        // Nothing is posted while no option is selected, whether the list is null or empty.
        if (list != null && !list.isEmpty()) {
            MessageBus.getInstance().post(new MessageStatusMessage(view.message, MessageStatusMessage.EventType.ANSWER_REQUEST, view.selectedOptionNames));
        }
    }
}
