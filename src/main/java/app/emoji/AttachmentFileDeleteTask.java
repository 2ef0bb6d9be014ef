/*
 * Deletes one attachment file at a given path and keeps the planned-removal schedule in line with
 * the outcome. A successful delete, or a file that is already gone, cancels the planned removal
 * for that path. Only a successful delete also posts DECRYPTED_FILE_DELETED for the attachment
 * whose id the intent carries. A failed delete schedules the removal again with the id, md5 and
 * path taken from the intent.
 */
package app.emoji;

import android.content.Context;
import android.content.Intent;

import com.rensator.android.library.controllers.AttachmentController;
import com.rensator.android.library.messages.AttachmentMessage;
import com.rensator.android.library.model.Attachment;

import app.store.DatabaseManager;

import java.io.File;

public final class AttachmentFileDeleteTask implements Runnable {
    public final String path;
    public final Context context;
    public final Intent intent;

    public AttachmentFileDeleteTask(String path, Context context, Intent intent) {
        this.path = path;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public final void run() {
        File file = new File(path);
        if (file.exists()) {
            boolean result = file.delete();
            if (result) {
                AttachmentController.cancelPlannedRemoval(context, path);

                // -1 means the intent carries no attachment id. In that case, or when the database
                // has no such attachment, nothing is posted.
                final long attachmentId = intent.getLongExtra(AttachmentController.attachmentIdExtra, -1);
                if (attachmentId != -1) {
                    Attachment attachment = DatabaseManager.getInstance().getAttachment(attachmentId);
                    if (attachment != null)
                        MessageBus.getInstance().post(new AttachmentMessage(AttachmentMessage.EventType.DECRYPTED_FILE_DELETED, attachment));
                }
            } else {
                AttachmentController.schedulePlannedRemoval(context,
                        intent.getLongExtra(AttachmentController.attachmentIdExtra, -1),
                        intent.getStringExtra(AttachmentController.md5Extra),
                        path);
            }
        } else {
            AttachmentController.cancelPlannedRemoval(context, path);
        }
    }
}
