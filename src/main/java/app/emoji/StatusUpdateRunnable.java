package app.emoji;

import android.graphics.Bitmap;

import com.rensator.android.library.messages.ImageMessage;
import com.rensator.android.library.model.Attachment;

import java.io.File;

import app.media.MediaUtils;

/**
 * Puts the preview of an attachment into the image cache, keyed by its md5sum, and posts success or
 * failure on the message bus. The preview comes from the base64 text the server sent with the
 * attachment or, once that is gone, from the attachment's own image file.
 */
public final class StatusUpdateRunnable implements Runnable {
    /**
     * Largest side of a preview made from the file, in pixels.
     */
    private static final int PREVIEW_SIZE = 512;

    public final ImageCache imageCache;
    public final Attachment attachment;

    public StatusUpdateRunnable(ImageCache imageCache, Attachment attachment) {
        this.imageCache = imageCache;
        this.attachment = attachment;
    }

    @Override
    public final void run() {
        final String key = attachment.getMd5sum();
        final String base64 = attachment.getPreviewBase64();
        if (base64 != null && !base64.isEmpty()) {
            // saveBase64Image posts the success itself; a failed decode posts nothing, so the file is tried next.
            imageCache.saveBase64Image(attachment, base64, ImageMessage.EventType.DOWNLOAD_IMAGE_SUCESS);
            if (key != null && new File(imageCache.getImagePath(key)).isFile()) {
                return;
            }
        }
        boolean saved = false;
        final String path = attachment.getPath();
        final File cacheDir = new File(imageCache.context.getCacheDir().getAbsolutePath() + "/.images");
        if (key != null && path != null && !path.isEmpty() && new File(path).isFile() && (cacheDir.isDirectory() || cacheDir.mkdirs())) {
            final Bitmap bitmap = MediaUtils.decodeSampledBitmap(PREVIEW_SIZE, PREVIEW_SIZE, path);
            if (bitmap != null) {
                saved = MediaUtils.saveBitmap(bitmap, imageCache.getImagePath(key), Bitmap.CompressFormat.PNG, 100);
            }
        }
        if (saved) {
            MessageBus.getInstance().post(new ImageMessage(ImageMessage.EventType.DOWNLOAD_IMAGE_SUCESS, key, imageCache.getImagePath(key)));
        } else {
            MessageBus.getInstance().post(new ImageMessage(ImageMessage.EventType.DOWNLOAD_IMAGE_FAILED, key));
        }
    }
}
