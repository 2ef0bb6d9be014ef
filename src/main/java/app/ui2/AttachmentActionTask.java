/*
 * Reports an attachment's progress on the ChatView that owns the StorageProvider. Mode 0 shows a
 * progress panel with a resource message and the attachment name on a new line; any other mode
 * closes that panel and shows a message ending in a colon and the name.
 */
package app.ui2;

import app.storage.StorageProvider;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Attachment;
import com.rensator.messenger.components.ChatView;
import app.dialog.DialogUtils;

public final class AttachmentActionTask implements Runnable {
    public final int mode;
    public final StorageProvider chatListener;
    public final Attachment attachment;

    public AttachmentActionTask(final StorageProvider chatListener, final Attachment attachment, final int mode) {
        this.mode = mode;
        this.chatListener = chatListener;
        this.attachment = attachment;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // The owner is cast to ChatView in both modes, so this task needs a ChatView
                // owner.
                final String message = ((ChatView) this.chatListener.owner).activity.getResources().getString(StringResourceIds.hash_d93f923d0a5ed728f38db9ad96aef1db) + "\n" + this.attachment.getName();
                ((ChatView) this.chatListener.owner).showProgress(message);
                break;
            default:
                final ChatView view = (ChatView) this.chatListener.owner;
                // The panel may be absent or already closed, so it is dismissed only while it is
                // showing.
                if (view.progressPanel != null && view.progressPanel.isShowing()) {
                    view.progressPanel.dismiss();
                }
                final String msg = ((ChatView) this.chatListener.owner).activity.getResources().getString(StringResourceIds.hash_31cc40fc67844443a85b07ec74e10412) + ": " + this.attachment.getName();
                DialogUtils.showMessage(((ChatView) this.chatListener.owner).activity, msg, false, ((ChatView) this.chatListener.owner).keyboardVisible);
                break;
        }
    }
}
