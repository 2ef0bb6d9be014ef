package com.rensator.android.library.messages;

import com.rensator.android.library.model.UserInfo;

/**
 * A user was added, changed or deleted.
 */
public final class UserStatusMessage extends BaseMessage {

    public interface UserListener extends BaseMessage.MessageListener {
        void onEvent(UserStatusMessage message);
    }

    public enum EventType {
        NEW,
        UPDATED,
        DELETED
    }

    public final UserInfo userInfo;
    public final EventType eventType;

    public UserStatusMessage(UserInfo userInfo, EventType eventType) {
        this.userInfo = userInfo;
        this.eventType = eventType;
    }

    public static EventMessageType getType() {
        return EventMessageType.USER_STATUS;
    }

    @Override
    public EventMessageType getEventMessageType() {
        return EventMessageType.USER_STATUS;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public EventType getEventType() {
        return eventType;
    }
}
