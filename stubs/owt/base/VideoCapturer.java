// Stands in for Open WebRTC Toolkit's owt.base.VideoCapturer: what a LocalStream captures video from.
package owt.base;

public interface VideoCapturer {
    int getWidth();

    int getHeight();

    int getFps();
}
