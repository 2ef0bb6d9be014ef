package video;

/**
 * Told when the video shown in a call window changes its frame size, in pixels.
 */
public interface VideoSizeListener {
    void onVideoSizeChanged(int width, int height);
}
