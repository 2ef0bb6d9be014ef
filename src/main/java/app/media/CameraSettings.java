package app.media;

import owt.base.VideoCapturer;

/**
 * The camera the own stream captures from and its capture format. The call keeps it as
 * localView; leaving the room stops the capture and disposes it.
 */
public final class CameraSettings implements VideoCapturer {

    public final String deviceName;

    public int width;
    public int height;
    public int frameRate;

    public boolean capturing = true;
    public boolean disposed;

    public CameraSettings(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getFps() {
        return frameRate;
    }

    public synchronized void stopCapture() {
        capturing = false;
    }

    public synchronized void dispose() {
        capturing = false;
        disposed = true;
    }
}
