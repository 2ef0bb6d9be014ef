/*
 * Hands a download result back to the attachment bubble. Action 0 starts decryption with the
 * task's keepFile flag; any other value shows an error message and, when an overlay exists,
 * switches it back to DOWNLOAD_BUBBLE.
 */
package app.ui2;

import com.rensator.messenger.components.AttachmentOverlay;
import com.rensator.android.library.StringResourceIds;
import app.dialog.DialogUtils;

public final class AttachmentRunnable implements Runnable {

    public final int action;
    public final AttachmentDecryptTask task;

    public AttachmentRunnable(AttachmentDecryptTask task, int action) {
        this.action = action;
        this.task = task;
    }

    @Override
    public final void run() {
        int action = this.action;
        AttachmentDecryptTask task = this.task;
        switch (action) {
            case 0:
                AttachmentBubble.startDecrypt(task.holder, task.keepFile);
                return;
            default:
                DialogUtils.showMessage(task.holder.context, StringResourceIds.hash_abf28ba18178f5850badb2e4a45e2d9e);
                AttachmentOverlay attachmentOverlay = task.holder.overlay;
                // Without an overlay, the message alone is shown.
                if (attachmentOverlay != null) {
                    attachmentOverlay.setMode(AttachmentState.DOWNLOAD_BUBBLE);
                    return;
                }
                return;
        }
    }
}
