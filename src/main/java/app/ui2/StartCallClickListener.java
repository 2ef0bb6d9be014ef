/*
 * Turns each click into a TRY_START_CALL CallStatusMessage posted on the shared MessageBus,
 * leaving the call handling to listeners registered for that message type.
 */
package app.ui2;

import android.view.View;

import app.emoji.MessageBus;
import com.rensator.android.library.messages.CallStatusMessage;

public final class StartCallClickListener implements View.OnClickListener {
    public StartCallClickListener() {
    }

    @Override
    public final void onClick(View view) {
        MessageBus.getInstance().post(new CallStatusMessage(CallStatusMessage.EventType.TRY_START_CALL));
    }
}
