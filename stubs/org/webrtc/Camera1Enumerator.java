// Stands in for WebRTC's org.webrtc.Camera1Enumerator: lists the device's cameras through
// android.hardware.Camera, each named by its number and side ("camera 0 (front)").
package org.webrtc;

import android.hardware.Camera;

public class Camera1Enumerator implements CameraEnumerator {
    // Frames would be captured to a texture; no frames are captured here.
    public Camera1Enumerator(boolean captureToTexture) {
    }

    @Override
    public String[] getDeviceNames() {
        int count = Camera.getNumberOfCameras();
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            names[i] = "camera " + i + (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? " (front)" : " (back)");
        }
        return names;
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return deviceName != null && deviceName.endsWith("(front)");
    }
}
