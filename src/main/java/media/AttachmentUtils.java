package media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.rensator.android.library.model.Attachment;

import java.io.File;
import java.util.List;

import app.attachments.AttachmentItem;
import app.attachments.AttachmentQueueTask;
import app.media.MediaUtils;
import app.model.ChatTarget;
import app.ui.ChatBaseActivity;
import callbacks.AttachmentProgressState;

/**
 * Compression of attachments before they are sent. LOW, MEDIUM and HIGH scale a photo so that its
 * longer side is at most 1024, 1600 or 2048 pixels and store it as JPEG at quality 60, 75 or 85;
 * ASK and ORIGINAL leave a file as it is. Videos are sized at 1, 2.5 or 5 Mbit/s plus 128 kbit/s of
 * sound.
 */
public final class AttachmentUtils {
    private static final int[] MAX_SIDE = {1024, 1600, 2048};
    private static final int[] JPEG_QUALITY = {60, 75, 85};
    // Bytes a JPEG pixel takes on average at those qualities.
    private static final float[] JPEG_BYTES_PER_PIXEL = {0.15f, 0.25f, 0.4f};
    private static final long[] VIDEO_BITRATE = {1000000L, 2500000L, 5000000L};
    private static final long AUDIO_BITRATE = 128000L;

    // Index into the tables above, or -1 when the quality asks for no compression.
    private static int level(final ChatTarget quality) {
        if (quality == ChatTarget.LOW) return 0;
        if (quality == ChatTarget.MEDIUM) return 1;
        if (quality == ChatTarget.HIGH) return 2;
        return -1;
    }

    /**
     * Only photos that BitmapFactory can read are compressed (GIFs would lose their animation);
     * the file must exist.
     */
    public static boolean canCompress(final String path, final String mime) {
        if (path == null || mime == null || !new File(path).isFile()) {
            return false;
        }
        return mime.equals("image/jpeg") || mime.equals("image/png") || mime.equals("image/webp") || mime.equals("image/bmp");
    }

    /**
     * Starts the compression of photos and videos on a worker thread. The copies go to the media
     * folder (the cache folder while none is set); the callback's chat view is told when all are
     * done.
     */
    public static void compress(final ChatBaseActivity activity, final List<Attachment> photos, final List<Attachment> videos,
                                final ChatTarget photoQuality, final ChatTarget videoQuality, final AttachmentProgressState callback) {
        String folder = MediaUtils.baseDir;
        if (folder.isEmpty()) {
            folder = activity.getCacheDir().getPath();
        }
        new Thread(new AttachmentQueueTask(callback, activity, photos, photoQuality, folder, videos, videoQuality)).start();
    }

    /**
     * Expected size of the photo at path after compression; never more than its size now. Example:
     * a 4000 x 3000 photo at LOW becomes 1024 x 768, about 118 KB.
     */
    public static long estimateImageSize(final String path, final long size, final ChatTarget quality) {
        final int level = level(quality);
        if (level < 0) {
            return size;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return size;
        }
        final double scale = Math.min(1.0, (double) MAX_SIDE[level] / Math.max(options.outWidth, options.outHeight));
        final long estimate = (long) (options.outWidth * scale * options.outHeight * scale * JPEG_BYTES_PER_PIXEL[level]);
        return Math.min(size, estimate);
    }

    /**
     * Expected size of the video at path after compression, from its duration; never more than
     * its size now, and its size when the duration cannot be read.
     */
    public static long estimateVideoSize(final String path, final long size, final ChatTarget quality) {
        final int level = level(quality);
        if (level < 0) {
            return size;
        }
        long durationMs = -1;
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            final String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                durationMs = Long.parseLong(duration);
            }
        } catch (RuntimeException e) {
            durationMs = -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {}
        }
        if (durationMs <= 0) {
            return size;
        }
        return Math.min(size, durationMs * (VIDEO_BITRATE[level] + AUDIO_BITRATE) / 8000L);
    }

    /**
     * Compresses one queued photo into a JPEG beside item.path and points its attachment there, then lets the
     * queue go on with the next item. A file that cannot be read or written ends the queue with the
     * failure notice of the item's callback.
     */
    public static void processItem(final Context context, final AttachmentItem item) {
        final Attachment attachment = item.attachment;
        final int level = level(item.mode);
        final Bitmap bitmap = item.type == 1 && level >= 0 ? decodeScaled(attachment.getPath(), MAX_SIDE[level]) : null;
        // The copy is a JPEG, and its name says so.
        final int dot = item.path.lastIndexOf('.');
        final String path = MediaUtils.uniqueFileName((dot > item.path.lastIndexOf('/') ? item.path.substring(0, dot) : item.path) + ".jpg");
        if (bitmap == null || !MediaUtils.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG, JPEG_QUALITY[level])) {
            item.callback.sendAttachment(item);
            return;
        }
        bitmap.recycle();
        final File output = new File(path);
        // A source in the media folder is a copy the app made itself, so it is not kept.
        if (item.startsWithFolder && !attachment.getPath().equals(path)) {
            new File(attachment.getPath()).delete();
        }
        attachment.setPath(output.getPath());
        attachment.setName(output.getName());
        attachment.setMime("image/jpeg");
        attachment.setSize(output.length());
        item.callback.processNext();
    }

    // Decodes the photo at path so that its longer side is at most maxSide; null if unreadable.
    private static Bitmap decodeScaled(final String path, final int maxSide) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        final int longest = Math.max(options.outWidth, options.outHeight);
        // Power-of-two subsampling first keeps the memory low, the exact scale follows.
        int sample = 1;
        while (longest / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        final Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        final int decodedLongest = Math.max(decoded.getWidth(), decoded.getHeight());
        if (decodedLongest <= maxSide) {
            return decoded;
        }
        final float scale = (float) maxSide / decodedLongest;
        final Bitmap scaled = Bitmap.createScaledBitmap(decoded, Math.max(1, Math.round(decoded.getWidth() * scale)), Math.max(1, Math.round(decoded.getHeight() * scale)), true);
        if (scaled != decoded) {
            decoded.recycle();
        }
        return scaled;
    }
}
