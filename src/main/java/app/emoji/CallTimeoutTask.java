/*
 * Ends a call that has run out of time: unless a stop was already requested or the session has no
 * chat, it posts CALL_TIMED_OUT for the chat and then calls endCall on the session.
 */
package app.emoji;

import com.rensator.android.library.messages.CallStatusMessage;
import com.rensator.android.library.model.Chat;

public final class CallTimeoutTask implements Runnable {
    public final CallManager session;

    public CallTimeoutTask(CallManager session) {
        this.session = session;
    }

    @Override
    public void run() {
        Chat callChat = session.chat;
        if(session.stopRequested)
            return;

        if(callChat == null) {
            return;
        }

        MessageBus.getInstance().post(new CallStatusMessage(callChat, CallStatusMessage.EventType.CALL_TIMED_OUT));

        session.endCall();
    }
}
