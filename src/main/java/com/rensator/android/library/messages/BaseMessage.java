package com.rensator.android.library.messages;

/**
 * A message posted on MessageBus. Its type picks the bus it travels on.
 */
public abstract class BaseMessage {

    /**
     * Implemented by everything that registers with MessageBus. Each message type has its own
     * sub-interface with an onEvent method for that message.
     */
    public interface MessageListener {
    }

    public abstract EventMessageType getEventMessageType();
}
