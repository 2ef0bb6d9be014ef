/*
 * When the span is clicked, a TRY_START_CALL CallStatusMessage is posted on the shared MessageBus,
 * and whatever handles it starts the call.
 */
package app.ui2;

import android.text.style.ClickableSpan;
import android.view.View;

import com.rensator.android.library.messages.CallStatusMessage;

import app.emoji.MessageBus;

public final class StartCallSpan extends ClickableSpan {

    @Override
    public final void onClick(View widget) {
        MessageBus.getInstance().post(new CallStatusMessage(CallStatusMessage.EventType.TRY_START_CALL));
    }

}
