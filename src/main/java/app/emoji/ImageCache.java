/*
 * Caches images as files in the ".images" folder under the app cache directory. Each file is named
 * by the MD5 digest of its key plus ".png", so a key always maps to the same file. loadBitmap and
 * getExistingImagePath only read what is already on disk, while saveBase64Image writes a file from
 * base64 text and announces it on the message bus. The pendingDownloads list is shared with
 * ImageDownloadTask, which removes its key while holding the list's lock.
 */
package app.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.messages.ImageMessage;
import com.rensator.android.library.model.Attachment;

import app.media.MediaUtils;
import app.media.ProgressFileOutputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public final class ImageCache {
    public final Context context;
    public final ApiClient storage;
    /**
     * ImageDownloadTask changes this list only while synchronized on the list itself.
     */
    public final ArrayList<String> pendingDownloads = new ArrayList<>();

    public static ImageCache instance = null;

    public static ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache(context);
        }

        return instance;
    }

    public ImageCache(Context context) {
        this.context = context;
        storage = ApiClient.getInstance(context);
    }

    public final Bitmap loadBitmap(String imageKey) {
        if (imageKey == null || imageKey.isEmpty()) {
            return null;
        }

        final String path = getExistingImagePath(imageKey);
        if (path.isEmpty()) {
            return null;
        }

        if (!new File(path).exists()) {
            return null;
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // Decodes at full 32-bit colour. Returns null for a null or empty key, for a missing file,
        // or for data that BitmapFactory cannot decode.
        return BitmapFactory.decodeFile(path, options);
    }

    public final String getImagePath(String imageKey) {
        return context.getCacheDir().getAbsolutePath() + "/.images"+ "/" + MediaUtils.digestHex(imageKey, "MD5") + ".png";
    }

    public final String getExistingImagePath(String imageKey) {
        if (imageKey != null && !imageKey.isEmpty()) {
            final String path = getImagePath(imageKey);
            if (new File(path).exists()){
                return path;
            }
        }
        // An empty string, never null, means no cached file; loadBitmap tests for exactly that.
        return "";
    }

    public final void saveBase64Image(Attachment attachment, String base64, ImageMessage.EventType eventType){
        // The attachment's md5 sum is the cache key, so the posted message carries the same key
        // and path that getImagePath gives for it.
        final String key = attachment.getMd5sum();
        final String path = getImagePath(key);

        boolean success = false;
        ByteArrayInputStream downloadStream = null;
        ProgressFileOutputStream fileStream = null;
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            downloadStream = new ByteArrayInputStream(bytes);
            new File(path).getParentFile().mkdirs();
            fileStream = new ProgressFileOutputStream(new File(path));

            MediaUtils.copyStream(downloadStream, fileStream);
            success = true;
        } catch (IOException | IllegalArgumentException e) {
            // Image is not saved, no message is posted
        } finally {
            try {
                if (downloadStream != null) {
                    downloadStream.close();
                }

                if (fileStream != null) {
                    fileStream.close();
                }
            } catch (IOException ignored) {}

            // Bad base64 fails before the file stream exists, so there is nothing to delete. A
            // failure after the file is opened removes the partial file, and no message is posted.
            if (!success && fileStream != null) {
                new File(path).delete();
            }
        }

        if (success) {
            MessageBus.getInstance().post(new ImageMessage(eventType, key, path));
        }
    }
}
