/*
 * On a dialog click, if the attachment bubble still has an activity, starts listening for
 * PermissionMessage events on the message bus and then requests the download-attachment
 * permission. The listener is registered before the request, so a permission result posted on the
 * bus can be received.
 */
package app.ui2;

import android.content.DialogInterface;

import com.rensator.android.library.messages.PermissionMessage;

import app.emoji.MessageBus;
import types.PermissionRequestType;
import app.support.util.DateFormatter;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final AttachmentBubble host;
    public final boolean notifyOnClick;

    public ConfirmClickListener(AttachmentBubble attachmentBubble, boolean notifyOnClick) {
        this.host = attachmentBubble;
        this.notifyOnClick = notifyOnClick;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        AttachmentBubble attachmentBubble = this.host;
        // Without an activity there is nothing to request from, so the click does nothing.
        if (attachmentBubble.activity != null) {
            MessageBus.getInstance().addListener(new DownloadPermissionListener(this), PermissionMessage.getType());
            DateFormatter.requestPermission(attachmentBubble.activity, PermissionRequestType.DOWNLOAD_ATTACHMENT);
        }
    }
}
