package app.ui2;

import app.emoji.MessageBus;
import com.rensator.android.library.messages.PermissionMessage;
import com.rensator.android.library.StringResourceIds;
import types.PermissionRequestType;
import app.dialog.DialogUtils;

/**
 * One-shot listener. It acts only on DOWNLOAD_ATTACHMENT results; other permission types leave it
 * registered.
 */
public final class DownloadPermissionListener2 implements PermissionMessage.PermissionListener {
    public final AttachmentView attachmentView;
    public final boolean granted;

    public DownloadPermissionListener2(AttachmentView attachmentView, boolean z) {
        this.attachmentView = attachmentView;
        this.granted = z;
    }

    @Override
    public final void onEvent(PermissionMessage permissionMessage) {
        if (permissionMessage.getPermissionRequestType() == PermissionRequestType.DOWNLOAD_ATTACHMENT) {
            boolean isGranted = permissionMessage.isGranted();
            AttachmentView attachmentView = this.attachmentView;
            if (isGranted) {
                // The stored flag is passed to startDownload unchanged.
                AttachmentView.startDownload(attachmentView, this.granted);
            } else {
                DialogUtils.showMessage(attachmentView.activity, StringResourceIds.hash_b296ad8bb422f48a4e69c5ba4d6d3720, false, true);
            }
            // Removed after either outcome, so a later result cannot restart this download.
            MessageBus.getInstance().removeListener(this, PermissionMessage.getType());
        }
    }
}
