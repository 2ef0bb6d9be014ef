package com.rensator.android.library.messages;

/**
 * Bluetooth was switched on or off.
 */
public final class BluetoothMessage extends BaseMessage {

    public interface BluetoothListener extends BaseMessage.MessageListener {
        void onEvent(BluetoothMessage message);
    }

    public enum EventType {
        BLUETOOTH_ENABLED,
        BLUETOOTH_DISABLED
    }

    public final EventType eventType;

    public BluetoothMessage(EventType eventType) {
        this.eventType = eventType;
    }

    public static EventMessageType getType() {
        return EventMessageType.BLUETOOTH;
    }

    @Override
    public EventMessageType getEventMessageType() {
        return EventMessageType.BLUETOOTH;
    }

    public EventType getEventType() {
        return eventType;
    }
}
