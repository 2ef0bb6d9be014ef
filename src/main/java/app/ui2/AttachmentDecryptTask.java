/*
 * Resolves a readable file path for an attachment bubble, or downloads the attachment first,
 * depending on action. With action 0 it calls ApiClient.downloadAttachment and posts an
 * AttachmentRunnable back to the bubble with 0 on success or 1 on failure. Any other action
 * handles the path. An encrypted attachment reuses a decrypted copy if one exists; otherwise the
 * stored file is decrypted into a free output name, its padding is trimmed, removal is scheduled
 * and MessageBus events are posted. The result returns through holder.post: a BackgroundTask with
 * code 27 when no path was found, or a TaskRunnable with code 22 carrying the path.
 */
package app.ui2;

import android.content.Context;

import app.dispatch.TaskRunnable;
import app.emoji.MessageBus;
import app.media.CipherHelper;
import app.media.MediaUtils;
import app.media.ProgressFileOutputStream;
import app.tasks.BackgroundTask;
import com.rensator.android.library.ApiClient;
import com.rensator.android.library.controllers.AttachmentController;
import com.rensator.android.library.messages.AttachmentMessage;
import com.rensator.android.library.model.Attachment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.crypto.CipherInputStream;

public final class AttachmentDecryptTask implements Runnable {

    /**
     * Selects the branch in run: 0 downloads, and every other value resolves or decrypts the file.
     */
    public final int action;
    public final AttachmentBubble holder;
    /**
     * Not read here; AttachmentRunnable passes it on to AttachmentBubble.startDecrypt after a
     * successful download.
     */
    public final boolean keepFile;

    public AttachmentDecryptTask(AttachmentBubble decryptTask, boolean keepFile, int action) {
        this.action = action;
        this.holder = decryptTask;
        this.keepFile = keepFile;
    }

    @Override
    public final void run() {
        int action = this.action;
        AttachmentBubble holder = this.holder;
        switch (action) {
            case 0:
                int i;
                // Turns the boolean download result into the code AttachmentRunnable switches on:
                // 0 starts decryption, and 1 shows an error and resets the overlay.
                if (ApiClient.getInstance(holder.context).downloadAttachment(holder.attachment)) {
                    i = 0;
                } else {
                    i = 1;
                }
                AttachmentRunnable attachmentRunnable = new AttachmentRunnable(this, i);
                holder.post(attachmentRunnable);
                return;
            default:
                Context context = holder.context;
                Attachment attachment = holder.attachment;
                // Starts at 1, so the first alternative name tried is base(1).ext, then
                // base(2).ext, and so on.
                int copyIndex = 1;
                String filePath;
                // The lookup, naming, decryption and trimming all run while holding the
                // AttachmentController class lock. Other code that locks on that class cannot
                // interleave with them.
                synchronized (AttachmentController.class) {
                    AttachmentController.initStatics(context);
                    // A non-encrypted attachment is used in place: its own path, or an empty
                    // string when the path is null, which leads to the failure result.
                    if (AttachmentController.isEncrypted(context, attachment)) {
                        // A non-empty result here is used as the path directly, and nothing is
                        // decrypted again.
                        filePath = AttachmentController.findExistingFile(context, attachment);
                        if (filePath.isEmpty()) {
                            try {
                                // An empty target path skips decryption entirely and falls through
                                // to the failure result.
                                filePath = AttachmentController.getFilePath(attachment);
                                if (!filePath.isEmpty()) {
                                    // The labelled block lets a checksum match jump past
                                    // decryption while filePath keeps pointing at the matching
                                    // copy.
                                    decrypt:
                                    {
                                        File file = new File(filePath);
                                        // Look for a free file name, reusing an existing copy with the same checksum
                                        if (file.exists()) {
                                            String md5sum = attachment.getMd5sum();
                                            String safeExtension = MediaUtils.getSafeExtension(filePath);
                                            // Drops the extension and one more character for the
                                            // dot. For example, if getSafeExtension gives "jpg"
                                            // for "/d/pic.jpg", the base is "/d/pic" and the
                                            // candidates become "/d/pic(1).jpg", "/d/pic(2).jpg",
                                            // and so on.
                                            String basePath = filePath.substring(0, filePath.length() - safeExtension.length() - 1);
                                            while (file.exists()) {
                                                // Hashes the current candidate. An occupied name
                                                // whose checksum differs is never overwritten; the
                                                // loop moves on to the next numbered name instead.
                                                String computeMd5 = MediaUtils.computeMd5(filePath);
                                                if (computeMd5 != null && md5sum != null && computeMd5.equals(md5sum)) {
                                                    // A reused copy is registered for exit-time deletion
                                                    // and planned removal in the same way as a freshly
                                                    // decrypted file, and listeners get the same
                                                    // DECRYPTED_FILE event.
                                                    file.deleteOnExit();
                                                    AttachmentController.schedulePlannedRemoval(context, attachment.getId(), md5sum, filePath);
                                                    MessageBus.getInstance().post(new AttachmentMessage(AttachmentMessage.EventType.DECRYPTED_FILE, attachment));
                                                    break decrypt;
                                                }
                                                int nextIndex = copyIndex + 1;
                                                filePath = basePath + "(" + copyIndex + ")." + safeExtension;
                                                file = new File(filePath);
                                                copyIndex = nextIndex;
                                            }
                                        }
                                        // Registered before writing, so a partly written file is
                                        // still marked for deletion if the copy below fails.
                                        file.deleteOnExit();
                                        ProgressFileOutputStream progressFileOutputStream = new ProgressFileOutputStream(file);
                                        // The expected byte count comes from the attachment's
                                        // size, which the stream can use to report progress
                                        // against.
                                        progressFileOutputStream.total = attachment.getSize();
                                        // The output stream stays registered with the controller
                                        // only while the copy runs. The finally below clears it
                                        // even when reading or decrypting throws.
                                        AttachmentController.setImageTask(context, attachment, progressFileOutputStream);
                                        MessageBus.getInstance().post(new AttachmentMessage(AttachmentMessage.EventType.STARTED_DECRYPTING_FILE, attachment));
                                        try {
                                            FileInputStream fileInputStream = new FileInputStream(attachment.getPath());
                                            try {
                                                // The stored file at attachment.getPath() is
                                                // decrypted as it is read. The streams are closed
                                                // innermost first, then the output is closed and
                                                // unregistered.
                                                CipherInputStream cipherInputStream = new CipherInputStream(fileInputStream, CipherHelper.getAttachmentCipher(attachment, 2));
                                                try {
                                                    MediaUtils.copyStream(cipherInputStream, progressFileOutputStream);
                                                } finally {
                                                    cipherInputStream.close();
                                                }
                                            } finally {
                                                fileInputStream.close();
                                            }
                                        } finally {
                                            try {
                                                progressFileOutputStream.close();
                                            } finally {
                                                AttachmentController.setImageTask(context, attachment, null);
                                            }
                                        }
                                        // The last byte holds the padding length to cut off
                                        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rws");
                                        randomAccessFile.seek(randomAccessFile.length() - 1);
                                        byte readByte = randomAccessFile.readByte();
                                        // The byte is read as signed and subtracted from the
                                        // length. For example, a 1040-byte file ending in the
                                        // value 16 is cut to 1024 bytes.
                                        randomAccessFile.setLength(randomAccessFile.length() - readByte);
                                        randomAccessFile.close();
                                        // Scheduled for the final filePath, which may be a
                                        // numbered variant chosen in the naming loop.
                                        AttachmentController.schedulePlannedRemoval(context, attachment.getId(), attachment.getMd5sum(), filePath);
                                        MessageBus messageBus = MessageBus.getInstance();
                                        messageBus.post(new AttachmentMessage(AttachmentMessage.EventType.DECRYPTED_FILE, attachment));
                                    }
                                }
                            } catch (IOException e) {
                                // Any IOException from naming, copying or trimming empties the
                                // path, so the bubble receives the failure result.
                                filePath = "";
                            }
                        }
                    } else {
                        filePath = "";
                        if (attachment.getPath() != null) {
                            filePath = attachment.getPath();
                        }
                    }
                }
                // Posting happens outside the lock, so the bubble's follow-up work does not run
                // while holding it.
                if (filePath.isEmpty()) {
                    holder.post(new BackgroundTask(this, 27));
                    return;
                }
                holder.post(new TaskRunnable(22, this, filePath));
                return;
        }
    }
}
