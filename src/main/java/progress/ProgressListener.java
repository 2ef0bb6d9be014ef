package progress;

/**
 * Told how far a file transfer is, as a fraction from 0 to 1.
 */
public interface ProgressListener {
    void onProgress(float progress);
}
