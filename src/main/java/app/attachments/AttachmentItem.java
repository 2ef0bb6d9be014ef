/*
 * Immutable record of one job queued by AttachmentQueueTask; every item from one run shares the
 * same callback.
 */
package app.attachments;

import com.rensator.android.library.model.Attachment;

import app.messaging.DispatchWrapper;
import app.model.ChatTarget;

public final class AttachmentItem {
    /**
     * 1 for an entry from the attachment list, 2 for one from the video list.
     */
    public final int type;
    public final Attachment attachment;
    public final String path;
    /**
     * True when the source path begins with the destination folder string.
     */
    public final boolean startsWithFolder;
    public final ChatTarget mode;
    public final DispatchWrapper callback;

    public AttachmentItem(final int type, final Attachment attachment, final String path, final boolean startsWithFolder, final ChatTarget mode, final DispatchWrapper callback) {
        this.type = type;
        this.attachment = attachment;
        this.path = path;
        this.startsWithFolder = startsWithFolder;
        this.mode = mode;
        this.callback = callback;
    }
}
