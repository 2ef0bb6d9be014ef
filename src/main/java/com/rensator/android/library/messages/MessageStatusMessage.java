package com.rensator.android.library.messages;

import com.rensator.android.library.model.MessageData;
import java.util.ArrayList;
import java.util.List;

/**
 * A chat message was created, received, changed or expired, or the user answered a request in it.
 * An ANSWER_REQUEST carries the chosen answers.
 */
public final class MessageStatusMessage extends BaseMessage {

    public interface MessageStatusListener extends BaseMessage.MessageListener {
        void onEvent(MessageStatusMessage message);
    }

    public enum EventType {
        CREATED,
        RECEIVED,
        UPDATED,
        STATUS_UPDATED,
        EXPIRED,
        REJECTED,
        ANSWERED,
        ANSWER_REQUEST,
        CANCEL_REQUEST
    }

    public final MessageData messageData;
    public final EventType eventType;
    public final List<String> answers;

    public MessageStatusMessage(MessageData messageData, EventType eventType) {
        this(messageData, eventType, (List<String>) null);
    }

    public MessageStatusMessage(MessageData messageData, EventType eventType, String answer) {
        this(messageData, eventType, new ArrayList<String>());
        this.answers.add(answer);
    }

    public MessageStatusMessage(MessageData messageData, EventType eventType, List<String> answers) {
        this.messageData = messageData;
        this.eventType = eventType;
        this.answers = answers;
    }

    public static EventMessageType getType() {
        return EventMessageType.MESSAGE_STATUS;
    }

    @Override
    public EventMessageType getEventMessageType() {
        return EventMessageType.MESSAGE_STATUS;
    }

    public MessageData getMessageData() {
        return messageData;
    }

    public EventType getEventType() {
        return eventType;
    }

    public List<String> getAnswers() {
        return answers;
    }
}
