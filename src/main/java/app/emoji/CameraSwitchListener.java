/*
 * Reacts to the WebRTC camera capturer finishing a camera switch: it stores on the shared session
 * whether the front camera is now active and posts STREAM_CAMERA_CHANGED for the own stream.
 * Switch errors are ignored.
 */
package app.emoji;

import com.rensator.android.library.messages.CallStatusMessage;

import org.webrtc.CameraVideoCapturer;

public final class CameraSwitchListener implements CameraVideoCapturer.CameraSwitchHandler {

    public final CallManager session;

    public CameraSwitchListener(CallManager session) {
        this.session = session;
    }

    @Override
    public void onCameraSwitchDone(boolean isFrontCamera) {
        // The own video is mirrored while the front camera is in use.
        session.mirrorOwnVideo = isFrontCamera;

        MessageBus.getInstance().post(new CallStatusMessage(session.chat, session.ownStream, CallStatusMessage.EventType.STREAM_CAMERA_CHANGED));
    }

    @Override
    public void onCameraSwitchError(String s) {

    }
}
