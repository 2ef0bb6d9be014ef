/*
 * One-shot listener for DOWNLOAD_ATTACHMENT permission results on the message bus. A grant starts
 * the download for its attachment bubble, with the flag given at construction. A denial shows a
 * message dialog on the bubble's activity instead. Other request types are ignored and leave it
 * registered.
 */
package app.ui2;

import app.emoji.MessageBus;
import com.rensator.android.library.messages.PermissionMessage;
import com.rensator.android.library.StringResourceIds;
import types.PermissionRequestType;
import app.dialog.DialogUtils;

public final class DownloadPermissionListener2 implements PermissionMessage.PermissionListener {
    public final AttachmentBubble attachmentView;
    public final boolean granted;

    public DownloadPermissionListener2(AttachmentBubble attachmentView, boolean z) {
        this.attachmentView = attachmentView;
        this.granted = z;
    }

    @Override
    public final void onEvent(PermissionMessage permissionMessage) {
        if (permissionMessage.getPermissionRequestType() == PermissionRequestType.DOWNLOAD_ATTACHMENT) {
            boolean isGranted = permissionMessage.isGranted();
            AttachmentBubble attachmentView = this.attachmentView;
            if (isGranted) {
                AttachmentBubble.startDownload(attachmentView, this.granted);
            } else {
                DialogUtils.showMessage(attachmentView.activity, StringResourceIds.hash_b296ad8bb422f48a4e69c5ba4d6d3720, false, true);
            }
            // Removal follows either outcome, so a later permission result of the same type cannot
            // restart this download or repeat the dialog.
            MessageBus.getInstance().removeListener(this, PermissionMessage.getType());
        }
    }
}
