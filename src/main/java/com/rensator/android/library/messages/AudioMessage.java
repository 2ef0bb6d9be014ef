package com.rensator.android.library.messages;

/**
 * A headset was plugged in or out.
 */
public final class AudioMessage extends BaseMessage {

    public interface AudioListener extends BaseMessage.MessageListener {
        void onEvent(AudioMessage message);
    }

    public final boolean headsetPluggedIn;
    public final boolean hasMicrophone;

    public AudioMessage(boolean headsetPluggedIn, boolean hasMicrophone) {
        this.headsetPluggedIn = headsetPluggedIn;
        this.hasMicrophone = hasMicrophone;
    }

    public static EventMessageType getType() {
        return EventMessageType.AUDIO;
    }

    @Override
    public EventMessageType getEventMessageType() {
        return EventMessageType.AUDIO;
    }

    public boolean isHeadsetPluggedIn() {
        return headsetPluggedIn;
    }

    public boolean headsetHasMicrophone() {
        return hasMicrophone;
    }
}
