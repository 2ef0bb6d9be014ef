// Stands in for WebRTC's org.webrtc.CameraVideoCapturer (camera switching).
package org.webrtc;

public interface CameraVideoCapturer {
    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    void switchCamera(CameraSwitchHandler switchEventsHandler);
}
