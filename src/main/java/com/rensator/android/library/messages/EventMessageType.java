package com.rensator.android.library.messages;

/**
 * The kind of a bus message. MessageBus keeps one EventBus and one listener list per value.
 */
public enum EventMessageType {
    ACCOUNT_STATUS,
    ATTACHMENT,
    AUDIO,
    BLUETOOTH,
    CALL_STATUS,
    CHAT_STATUS,
    COMPOSING,
    CONNECTION,
    DISCLAIMER_UPDATE,
    EXCEPTION,
    IMAGE,
    MESSAGE_STATUS,
    PERMISSION,
    PRESENCE,
    THEME_UPDATE,
    USER_STATUS
}
