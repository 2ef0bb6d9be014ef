/*
 * Completes a request to disable a track of the user's own stream. On success it clears the video
 * or audio flag on the session's own stream and posts the matching STREAM_DISABLED event. On
 * failure it does nothing, so the flags keep their earlier values.
 */
package app.emoji;

import com.rensator.android.library.messages.CallStatusMessage;
import com.rensator.android.library.messages.CallStatusMessage.EventType;

import owt.base.ActionCallback;
import owt.base.MediaConstraints.TrackKind;
import owt.base.OwtError;

public final class TrackDisableCallback implements ActionCallback<Void> {

    public final CallManager session;
    public final TrackKind kind;

    public TrackDisableCallback(CallManager session, TrackKind kind) {
        this.session = session;
        this.kind = kind;
    }

    @Override
    public void onSuccess(Void result) {
        final EventType eventType;
        // Any kind other than VIDEO counts as audio, and the event is still posted when ownStream
        // is null.
        if(kind == TrackKind.VIDEO) {
            if(session.ownStream != null)
                session.ownStream.videoEnabled = false;

            eventType = EventType.STREAM_DISABLED_VIDEO;
        } else {
            if(session.ownStream != null)
                session.ownStream.audioEnabled = false;

            eventType = EventType.STREAM_DISABLED_AUDIO;
        }

        MessageBus.getInstance().post(new CallStatusMessage(session.chat, session.ownStream, eventType));
    }

    @Override
    public void onFailure(OwtError error) {

    }
}
