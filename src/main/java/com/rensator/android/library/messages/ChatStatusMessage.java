package com.rensator.android.library.messages;

import com.rensator.android.library.model.Chat;

/**
 * A chat was created, changed, had its members changed, was deleted, or the user was kicked from it.
 */
public final class ChatStatusMessage extends BaseMessage {

    public interface ChatStatusListener extends BaseMessage.MessageListener {
        void onEvent(ChatStatusMessage message);
    }

    public enum EventType {
        NEW,
        UPDATED,
        MEMBERS_UPDATED,
        DELETED,
        KICKED
    }

    public final Chat chat;
    public final EventType eventType;

    public ChatStatusMessage(Chat chat, EventType eventType) {
        this.chat = chat;
        this.eventType = eventType;
    }

    public static EventMessageType getType() {
        return EventMessageType.CHAT_STATUS;
    }

    @Override
    public EventMessageType getEventMessageType() {
        return EventMessageType.CHAT_STATUS;
    }

    public Chat getChat() {
        return chat;
    }

    public EventType getEventType() {
        return eventType;
    }
}
