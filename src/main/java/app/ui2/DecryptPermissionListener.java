/*
 * One-shot listener for DECRYPT_ATTACHMENT permission results on the message bus. On a matching
 * result it starts decrypting its attachment bubble if permission was granted, passing the flag
 * given at construction. It unregisters itself either way. Results of other request types are
 * ignored and leave it registered.
 */
package app.ui2;

import app.emoji.MessageBus;
import com.rensator.android.library.messages.PermissionMessage;
import types.PermissionRequestType;

public final class DecryptPermissionListener implements PermissionMessage.PermissionListener {
    public final AttachmentBubble attachmentView;
    public final boolean granted;

    public DecryptPermissionListener(AttachmentBubble attachmentView, boolean z) {
        this.attachmentView = attachmentView;
        this.granted = z;
    }

    @Override
    public final void onEvent(PermissionMessage permissionMessage) {
        if (permissionMessage.getPermissionRequestType() == PermissionRequestType.DECRYPT_ATTACHMENT) {
            if (permissionMessage.isGranted()) {
                AttachmentBubble.startDecrypt(this.attachmentView, this.granted);
            }
            MessageBus.getInstance().removeListener(this, PermissionMessage.getType());
        }
    }
}
