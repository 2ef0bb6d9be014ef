/*
 * Immutable holder that bundles a transfer owner, an attachment, its local path, a run's shared
 * DispatchWrapper and an AttachmentItem, so they travel together as one object.
 */
package app.attachments;

import com.rensator.android.library.model.Attachment;

import app.messaging.DispatchWrapper;
import app.transfer.TransferOwner;

public final class AttachmentTransfer {
    public final TransferOwner owner;
    public final Attachment attachment;
    public final String localPath;
    public final DispatchWrapper callback;
    public final AttachmentItem item;

    public AttachmentTransfer(final TransferOwner owner, final Attachment attachment, final String localPath, final DispatchWrapper callback, final AttachmentItem item) {
        this.owner = owner;
        this.attachment = attachment;
        this.localPath = localPath;
        this.callback = callback;
        this.item = item;
    }
}
