package app.storage;

import app.media.TaskBuilder;
import callbacks.AttachmentProgressState;
import callbacks.ChatSelectionListener;

/**
 * Callback bound to an owner. Mode 5: the owner is the ChatView whose attachments are being
 * compressed. Mode 6: the owner is the ChatSelectionListener that a reaction pick is passed on to.
 * Modes 19 and 20: a stage of the media pipeline for a command pair that needs no work between its
 * nodes (the stage factories build it for such pairs, even with no node at all); handle() lets the
 * pipeline go on. As a font callback, the owner is the BackgroundWorkHelper of the waiting text view.
 */
public final class StorageProvider implements AttachmentProgressState, ChatSelectionListener, TaskBuilder {
    public final Object owner;
    public final int mode;

    public StorageProvider(final Object owner, final int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void onSelected(final String emoji) {
        if (this.mode == 6) {
            ((ChatSelectionListener) this.owner).onSelected(emoji);
        }
    }

    @Override
    public final void onEmojiRemoved(final String emoji) {
        if (this.mode == 6) {
            ((ChatSelectionListener) this.owner).onEmojiRemoved(emoji);
        }
    }

    @Override
    public final void handle() {
        // Modes 19 and 20 carry nothing between the nodes; the pipeline moves on by itself.
    }
}
