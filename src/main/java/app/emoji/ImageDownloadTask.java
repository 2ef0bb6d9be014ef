/*
 * Downloads one image to the path that ImageCache assigns its key, posting a started event first
 * and then exactly one success or failure event. The ".images" folder is created if missing. The
 * download counts as done only when the client returns non-null. Afterwards the key is removed
 * from the cache's pendingDownloads list while holding that list's lock.
 */
package app.emoji;

import com.rensator.android.library.messages.ImageMessage;

import java.io.File;

public final class ImageDownloadTask implements Runnable {
    public final ImageCache imageCache;
    public final String imageKey;

    public ImageDownloadTask(ImageCache imageCache, String imageKey) {
        this.imageCache = imageCache;
        this.imageKey = imageKey;
    }

    @Override
    public final void run() {
        MessageBus.getInstance().post(new ImageMessage(ImageMessage.EventType.DOWNLOAD_IMAGE_STARTED, imageKey));

        final String downloadPath = imageCache.getImagePath(imageKey);

        boolean downloadSuccess = false;
        final File cacheDir = new File(imageCache.context.getCacheDir().getAbsolutePath() + "/.images");
        if (cacheDir.isDirectory() || cacheDir.mkdirs()) {
            if (imageCache.storage.apiClient.download(imageKey, downloadPath, null, null) != null) {
                downloadSuccess = true;
            }
        }

        if (downloadSuccess) {
            MessageBus.getInstance().post(new ImageMessage(ImageMessage.EventType.DOWNLOAD_IMAGE_SUCESS, imageKey, downloadPath));
        } else {
            MessageBus.getInstance().post(new ImageMessage(ImageMessage.EventType.DOWNLOAD_IMAGE_FAILED, imageKey));
        }

        synchronized (imageCache.pendingDownloads) {
            imageCache.pendingDownloads.remove(imageKey);
            imageCache.pendingDownloads.isEmpty();
        }
    }
}
