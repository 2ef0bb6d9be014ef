package com.rensator.android.library.messages;

import com.rensator.android.library.model.UserInfo;

import app.model.StatusType;

/**
 * A user's presence status changed.
 */
public final class PresenceMessage extends BaseMessage {

    public interface PresenceListener extends BaseMessage.MessageListener {
        void onEvent(PresenceMessage message);
    }

    public final UserInfo userInfo;
    public final StatusType userStatusType;

    public PresenceMessage(UserInfo userInfo, StatusType userStatusType) {
        this.userInfo = userInfo;
        this.userStatusType = userStatusType;
    }

    public static EventMessageType getType() {
        return EventMessageType.PRESENCE;
    }

    @Override
    public EventMessageType getEventMessageType() {
        return EventMessageType.PRESENCE;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public StatusType getUserStatusType() {
        return userStatusType;
    }
}
