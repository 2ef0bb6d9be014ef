package com.rensator.android.library.messages;

/**
 * A change in the app's connection, sync, login or foreground state.
 */
public final class ConnectionMessage extends BaseMessage {

    public interface ConnectionListener extends BaseMessage.MessageListener {
        void onEvent(ConnectionMessage message);
    }

    public enum EventType {
        LOGGED_IN,
        LOGGING_OUT,
        CLEARED_CACHE,
        CONFIG_UPDATE,
        SYNC_START,
        SYNC_END,
        MESSAGE_QUEUE_START,
        MESSAGE_QUEUE_RETRY,
        MESSAGE_QUEUE_END,
        XMPP_CONNECTED,
        XMPP_DISCONNECTED,
        XMPP_FAILED,
        APP_TO_FOREGROUND,
        APP_TO_BACKGROUND
    }

    public final EventType eventType;

    public ConnectionMessage(EventType eventType) {
        this.eventType = eventType;
    }

    public static EventMessageType getType() {
        return EventMessageType.CONNECTION;
    }

    @Override
    public EventMessageType getEventMessageType() {
        return EventMessageType.CONNECTION;
    }

    public EventType getEventType() {
        return eventType;
    }
}
