package com.rensator.android.library.messages;

/**
 * An error raised away from the screen, for the screen to handle.
 */
public final class ExceptionMessage extends BaseMessage {

    public interface ExceptionListener extends BaseMessage.MessageListener {
        void onEvent(ExceptionMessage message);
    }

    public final Exception exception;

    public ExceptionMessage(Exception exception) {
        this.exception = exception;
    }

    public static EventMessageType getType() {
        return EventMessageType.EXCEPTION;
    }

    @Override
    public EventMessageType getEventMessageType() {
        return EventMessageType.EXCEPTION;
    }

    public Exception getException() {
        return exception;
    }
}
