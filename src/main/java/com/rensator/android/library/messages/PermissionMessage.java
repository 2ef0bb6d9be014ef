package com.rensator.android.library.messages;

import types.PermissionRequestType;

/**
 * The end of a runtime permission request. A message that carries a permission reports that
 * permission as not granted; one without reports the request as granted.
 */
public final class PermissionMessage extends BaseMessage {

    public interface PermissionListener extends BaseMessage.MessageListener {
        void onEvent(PermissionMessage message);
    }

    public final PermissionRequestType permissionRequestType;
    public final boolean granted;

    public PermissionMessage(PermissionRequestType permissionRequestType) {
        this(permissionRequestType, null);
    }

    public PermissionMessage(PermissionRequestType permissionRequestType, String permission) {
        this.permissionRequestType = permissionRequestType;
        this.granted = permission == null || permission.isEmpty();
    }

    public static EventMessageType getType() {
        return EventMessageType.PERMISSION;
    }

    @Override
    public EventMessageType getEventMessageType() {
        return EventMessageType.PERMISSION;
    }

    public PermissionRequestType getPermissionRequestType() {
        return permissionRequestType;
    }

    public boolean isGranted() {
        return granted;
    }
}
