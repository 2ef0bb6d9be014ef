package com.rensator.android.library.messages;

import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.DisclaimerData;

/**
 * A chat's disclaimer was set or changed.
 */
public final class DisclaimerUpdateMessage extends BaseMessage {

    public interface DisclaimerUpdateListener extends BaseMessage.MessageListener {
        void onEvent(DisclaimerUpdateMessage message);
    }

    public final DisclaimerData disclaimer;
    public final Chat chat;

    public DisclaimerUpdateMessage(DisclaimerData disclaimer, Chat chat) {
        this.disclaimer = disclaimer;
        this.chat = chat;
    }

    public static EventMessageType getType() {
        return EventMessageType.DISCLAIMER_UPDATE;
    }

    @Override
    public EventMessageType getEventMessageType() {
        return EventMessageType.DISCLAIMER_UPDATE;
    }

    public DisclaimerData getDisclaimer() {
        return disclaimer;
    }

    public Chat getChat() {
        return chat;
    }
}
