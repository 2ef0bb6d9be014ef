package com.rensator.android.library.messages;

import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.UserInfo;

/**
 * A user started or stopped typing in a chat.
 */
public final class ComposingMessage extends BaseMessage {

    public interface ComposingListener extends BaseMessage.MessageListener {
        void onEvent(ComposingMessage message);
    }

    public final UserInfo userInfo;
    public final Chat chat;
    public final boolean composing;

    public ComposingMessage(UserInfo userInfo, Chat chat, boolean composing) {
        this.userInfo = userInfo;
        this.chat = chat;
        this.composing = composing;
    }

    public static EventMessageType getType() {
        return EventMessageType.COMPOSING;
    }

    @Override
    public EventMessageType getEventMessageType() {
        return EventMessageType.COMPOSING;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public Chat getChat() {
        return chat;
    }

    public boolean isComposing() {
        return composing;
    }
}
