package com.rensator.android.library.messages;

/**
 * The theme colours changed; themed views and screens repaint.
 */
public final class ThemeUpdateMessage extends BaseMessage {

    public interface ThemeUpdateListener extends BaseMessage.MessageListener {
        void onEvent(ThemeUpdateMessage message);
    }

    public static EventMessageType getType() {
        return EventMessageType.THEME_UPDATE;
    }

    @Override
    public EventMessageType getEventMessageType() {
        return EventMessageType.THEME_UPDATE;
    }
}
