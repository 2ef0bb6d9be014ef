/*
 * Builds a queue of conversion jobs for a batch of attachments and videos, then starts the first
 * one. Each entry gets a sanitized, unique destination path in the target folder, and video names
 * are changed to end in .mp4. The queue list is handed to one DispatchWrapper that every item
 * shares, and only the head item is processed here. When nothing qualifies, a ViewUpdateTask with
 * code 10 is posted to the owning ChatView instead.
 */
package app.attachments;

import android.content.Context;

import com.rensator.android.library.model.Attachment;
import com.rensator.messenger.components.ChatView;

import java.util.ArrayList;
import java.util.List;

import app.media.MediaUtils;
import app.messaging.DispatchWrapper;
import media.AttachmentUtils;
import callbacks.AttachmentProgressState;
import app.storage.StorageProvider;
import strings.TextBuilder;
import app.model.ChatTarget;
import app.ui.ChatBaseActivity;
import app.ui2.ViewUpdateTask;

public final class AttachmentQueueTask implements Runnable {
    public final AttachmentProgressState callback;
    public final Context context;
    public final List<Attachment> attachments;
    public final ChatTarget attachmentMode;
    public final String folder;
    public final List<Attachment> videos;
    public final ChatTarget videoMode;

    public AttachmentQueueTask(AttachmentProgressState callback, ChatBaseActivity context, List<Attachment> attachments, ChatTarget attachmentMode, String folder, List<Attachment> videos, ChatTarget videoMode) {
        this.callback = callback;
        this.context = context;
        this.attachments = attachments;
        this.attachmentMode = attachmentMode;
        this.folder = folder;
        this.videos = videos;
        this.videoMode = videoMode;
    }

    @Override
    public final void run() {
        final ArrayList<AttachmentItem> queue = new ArrayList<AttachmentItem>();
        // One wrapper, with code 3, is created per run and given to every queued item.
        final DispatchWrapper callback = new DispatchWrapper(this, queue, 3);
        // A list is skipped when it is null or its mode is null, ORIGINAL or ASK, so only a
        // concrete conversion mode queues work.
        if (this.attachments != null && this.attachmentMode != null && this.attachmentMode != ChatTarget.ORIGINAL && this.attachmentMode != ChatTarget.ASK) {
            for (final Attachment attachment : this.attachments) {
                final String destination = MediaUtils.uniqueFileName(TextBuilder.concatBuilder(this.folder, "/").append(MediaUtils.sanitizeFileName(attachment.getName(), true)).toString());
                final boolean isLibary = attachment.getPath().startsWith(this.folder);
                queue.add(new AttachmentItem(1, attachment, destination, isLibary, this.attachmentMode, callback));
            }
        }
        if (this.videos != null && this.videoMode != null && this.videoMode != ChatTarget.ORIGINAL && this.videoMode != ChatTarget.ASK) {
            for (final Attachment attachment : this.videos) {
                // Only the text after the last dot is swapped for mp4; a name without one gets .mp4.
                final String name = attachment.getName();
                final int dot = name.lastIndexOf('.');
                // Example: clip.mov gives clip.mp4, a.b.avi gives a.b.mp4, and .hidden, whose only
                // dot is at index 0, gives .hidden.mp4.
                final String sanitized = (dot > 0 ? name.substring(0, dot) : name) + ".mp4";
                final String destination = MediaUtils.uniqueFileName(TextBuilder.concatBuilder(this.folder, "/").append(MediaUtils.sanitizeFileName(sanitized, true)).toString());
                final boolean isLibary = attachment.getPath().startsWith(this.folder);
                // Videos carry the video mode, so one queue can hold items with two different
                // modes.
                queue.add(new AttachmentItem(2, attachment, destination, isLibary, this.videoMode, callback));
            }
        }
        if (queue.isEmpty()) {
            // With nothing queued, the callback must be a StorageProvider whose owner is a
            // ChatView, or the casts throw.
            final StorageProvider provider = (StorageProvider) this.callback;
            ((ChatView) provider.owner).post(new ViewUpdateTask(provider, 10));
        } else {
            // Only the head item starts here; the rest stay in the list that was given to the
            // shared wrapper.
            final AttachmentItem nextItem2 = queue.remove(0);
            AttachmentUtils.processItem(this.context, nextItem2);
        }
    }
}
