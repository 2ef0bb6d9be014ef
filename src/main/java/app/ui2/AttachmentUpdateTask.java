/*
 * Carries out one UI step for an AttachmentBubble, chosen by an integer code. The progress codes
 * (1, 3 and 9) ask AttachmentController for a running task for the bubble's attachment. When one
 * is found, they switch the overlay to the matching mode and register the bubble as the task's
 * progress listener. Other codes hide the overlay, refresh the content, or clear the path text.
 * The default code looks up an existing file and posts a new TaskRunnable with code 23, carrying
 * this task and the path, back onto the bubble.
 */
package app.ui2;

import app.dispatch.TaskRunnable;
import app.media.ProgressFileInputStream;
import app.media.ProgressFileOutputStream;
import com.rensator.android.library.controllers.AttachmentController;
import com.rensator.android.library.model.Attachment;
import com.rensator.messenger.components.AttachmentOverlay;

public final class AttachmentUpdateTask implements Runnable {

    /**
     * Chooses the branch in run; codes above 11 take the default branch.
     */
    public final int action;
    public final AttachmentBubble attachmentItem;

    public AttachmentUpdateTask(AttachmentBubble bubble, int action) {
        this.action = action;
        this.attachmentItem = bubble;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                AttachmentOverlay overlay = this.attachmentItem.overlay;
                // Needs both an attachment and an overlay; the value shown is whatever the
                // bubble's progress field holds at the moment of the run.
                if (this.attachmentItem.attachment == null || overlay == null) {
                    return;
                }
                overlay.setProgress(this.attachmentItem.progress);
                return;
            case 1:
                Attachment attachment = this.attachmentItem.attachment;
                if (attachment != null) {
                    // A null result means no image task was found, so the overlay mode and
                    // listeners stay unchanged.
                    ProgressFileOutputStream task = AttachmentController.getImageTask(this.attachmentItem.context, attachment);
                    if (task != null) {
                        // The overlay mode is set before the bubble is registered with the task,
                        // so progress reported after registration arrives while the overlay is
                        // already in downloading mode.
                        this.attachmentItem.showOverlayMode(AttachmentState.DOWNLOADING_PROGRESS);
                        task.addProgressListener(this.attachmentItem);
                        return;
                    }
                    return;
                }
                return;
            case 2:
                if (this.attachmentItem.attachment != null) {
                    this.attachmentItem.showOverlayMode(AttachmentState.UPLOADING_PROGRESS);
                    return;
                }
                return;
            case 3:
                Attachment attachment2 = this.attachmentItem.attachment;
                if (attachment2 != null) {
                    // Uses the file (input-stream) task rather than the image task, and shows the
                    // uploading mode.
                    ProgressFileInputStream task2 = AttachmentController.getFileTask(this.attachmentItem.context, attachment2);
                    if (task2 != null) {
                        this.attachmentItem.showOverlayMode(AttachmentState.UPLOADING_PROGRESS);
                        task2.addProgressListener(this.attachmentItem);
                        return;
                    }
                    return;
                }
                return;
            case 4:
                this.attachmentItem.hideOverlay();
                return;
            case 5:
                this.attachmentItem.hideOverlay();
                this.attachmentItem.refreshContent();
                return;
            case 6:
                this.attachmentItem.hideOverlay();
                return;
            case 7:
                this.attachmentItem.hideOverlay();
                return;
            case 8:
                this.attachmentItem.refreshContent();
                return;
            case 9:
                Attachment attachment3 = this.attachmentItem.attachment;
                if (attachment3 != null) {
                    // Same image-task lookup as code 1, but the overlay is shown in decrypting
                    // mode.
                    ProgressFileOutputStream task3 = AttachmentController.getImageTask(this.attachmentItem.context, attachment3);
                    if (task3 != null) {
                        this.attachmentItem.showOverlayMode(AttachmentState.DECRYPTING_PROGRESS);
                        task3.addProgressListener(this.attachmentItem);
                        return;
                    }
                    return;
                }
                return;
            case 10:
                this.attachmentItem.hideOverlay();
                this.attachmentItem.refreshContent();
                return;
            case 11:
                this.attachmentItem.clearPathText();
                return;
            default:
                // Unlike the other branches, this one does not check the attachment for null
                // before handing it to findExistingFile.
                Attachment attachment4 = this.attachmentItem.attachment;
                AttachmentBubble bubble = this.attachmentItem;
                String findExistingFile = AttachmentController.findExistingFile(bubble.context, attachment4);
                // The lookup result is handed on through the bubble's post queue instead of being
                // used here, so code 23 handles it in a later run.
                this.attachmentItem.post(new TaskRunnable(23, this, findExistingFile));
                return;
        }
    }
}
