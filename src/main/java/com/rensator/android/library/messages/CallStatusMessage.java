package com.rensator.android.library.messages;

import com.rensator.android.library.model.Chat;

import types.CallListener;

/**
 * A step in a call: set-up, start, end, streams added or removed, stream and camera changes,
 * recording. The stream is what the step is about (a call stream, or the call type on a
 * CALL_SWITCH), or null.
 */
public final class CallStatusMessage extends BaseMessage {

    public interface CallStatusListener extends BaseMessage.MessageListener {
        void onEvent(CallStatusMessage message);
    }

    public enum EventType {
        TRY_START_CALL,
        SETTING_UP_CALL,
        RETRIEVED_ROOM_DATA,
        CALL_STARTED,
        ANSWERED_CALL,
        DECLINED_CALL,
        CALL_SWITCH,
        CALL_ENDED,
        CALL_TIMED_OUT,
        SERVER_DISCONNECTED,
        STARTED_PHONE_CALL,
        CALL_WINDOW_LAYOUT_MODE_CHANGED,
        OWN_STREAM_ADDED,
        REMOTE_STREAM_ADDED,
        REMOTE_STREAM_REMOVED,
        HAS_USER_FOR_STREAM,
        STREAM_ENABLED_AUDIO,
        STREAM_DISABLED_AUDIO,
        STREAM_ENABLED_VIDEO,
        STREAM_DISABLED_VIDEO,
        STREAM_CAMERA_CHANGED,
        STREAM_CAMERA_FLASH_ON,
        STREAM_CAMERA_FLASH_OFF,
        STREAM_ATTENTION_REQUEST_ON,
        STREAM_ATTENTION_REQUEST_OFF,
        VIRTUAL_BACKGROUND_ON,
        VIRTUAL_BACKGROUND_OFF,
        RECORDING_STARTED,
        RECORDING_STOPPED
    }

    public final Chat chat;
    public final Object stream;
    public final EventType eventType;

    public CallStatusMessage(EventType eventType) {
        this(null, null, eventType);
    }

    public CallStatusMessage(Chat chat, EventType eventType) {
        this(chat, null, eventType);
    }

    public CallStatusMessage(Chat chat, Object stream, EventType eventType) {
        this.chat = chat;
        this.stream = stream;
        this.eventType = eventType;
    }

    public static EventMessageType getType() {
        return EventMessageType.CALL_STATUS;
    }

    @Override
    public EventMessageType getEventMessageType() {
        return EventMessageType.CALL_STATUS;
    }

    public Chat getChat() {
        return chat;
    }

    public Object getStream() {
        return stream;
    }

    // On a CALL_SWITCH the stream slot carries the type of the call to switch to.
    public CallListener getCallType() {
        return stream instanceof CallListener ? (CallListener)stream : null;
    }

    public EventType getEventType() {
        return eventType;
    }
}
