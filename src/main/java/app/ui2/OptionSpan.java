/*
 * Clickable span for one option of a question shown in a StatusMessageView. Link options only show
 * a notice dialog. Toggle options add or remove their key in the view's selected option list, then
 * rebuild the options text. Other options post the key at once as an answer-request status message
 * on the message bus.
 */
package app.ui2;

import android.text.style.ClickableSpan;
import android.view.View;

import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.messages.MessageStatusMessage;
import com.rensator.android.library.model.MessagePayload;

import app.dialog.DialogUtils;
import app.emoji.MessageBus;

import java.util.ArrayList;

public final class OptionSpan extends ClickableSpan
{
    public final StatusMessageView owner;
    public final boolean useLink;
    public final boolean toggle;
    public final String key;
    public final MessagePayload payload;

    public OptionSpan(final StatusMessageView cStatusMessageView, final boolean useLink, final boolean toggle,
               final String key, final MessagePayload payload)
    {
        this.owner = cStatusMessageView;
        this.useLink = useLink;
        this.toggle = toggle;
        this.key = key;
        this.payload = payload;
    }

    @Override
    public final void onClick(final View widget)
    {
        if(useLink)
        {
            DialogUtils.showMessage(owner.context, StringResourceIds.option_link_notice, false, true);
        }
        else
        {
            if(toggle)
            {
                // The selection list is created on the first toggle; the contains check keeps each
                // key in it at most once.
                if(owner.selectedOptionNames == null)
                {
                    owner.selectedOptionNames = new ArrayList<>();
                }
                if(owner.selectedOptionNames.contains(key))
                {
                    owner.selectedOptionNames.remove(key);
                }
                else
                {
                    owner.selectedOptionNames.add(key);
                }
                // The cached options text is cleared so that applyQuestionOptions rebuilds it from
                // the updated selection instead of reusing the old text.
                owner.questionOptionsText = null;
                StatusMessageView.applyQuestionOptions(owner, payload);
            }
            else
            {
                MessageBus.getInstance().post(new MessageStatusMessage(owner.message, MessageStatusMessage.EventType.ANSWER_REQUEST, key));
            }
        }
    }
}
