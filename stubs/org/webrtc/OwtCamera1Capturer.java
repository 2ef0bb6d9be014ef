// Stands in for the Open WebRTC Toolkit camera capturer (org.webrtc.OwtCamera1Capturer). No frames
// are captured; it keeps the chosen camera and its capture format, and switches between the cameras
// Camera1Enumerator lists.
package org.webrtc;

public class OwtCamera1Capturer implements CameraVideoCapturer, owt.base.VideoCapturer {
    private final CameraEnumerator enumerator;
    private String deviceName;
    private final int width, height, fps;

    public OwtCamera1Capturer(String deviceName, boolean captureToTexture, int width, int height, int fps) {
        this.enumerator = new Camera1Enumerator(captureToTexture);
        this.deviceName = deviceName;
        this.width = width;
        this.height = height;
        this.fps = fps;
    }

    public String getDeviceName() {
        return deviceName;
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
        return fps;
    }

    // Moves to the next camera in the enumerator's order, as WebRTC does.
    @Override
    public void switchCamera(CameraSwitchHandler handler) {
        String[] names = enumerator.getDeviceNames();
        if (names.length < 2) {
            if (handler != null) {
                handler.onCameraSwitchError("there is only one camera");
            }
            return;
        }
        int index = 0;
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(deviceName)) {
                index = i;
            }
        }
        synchronized (this) {
            deviceName = names[(index + 1) % names.length];
        }
        if (handler != null) {
            handler.onCameraSwitchDone(enumerator.isFrontFacing(deviceName));
        }
    }
}
