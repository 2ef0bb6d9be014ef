// Stands in for WebRTC's org.webrtc.CameraEnumerator.
package org.webrtc;

public interface CameraEnumerator {
    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);
}
