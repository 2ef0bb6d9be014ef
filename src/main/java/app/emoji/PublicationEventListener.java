/*
 * Observes the call's own published stream and mirrors its state into the call. When the
 * publication ends, it flags the call as hung up and posts a background task to the call's
 * handler. Mute and unmute events set the own stream's audio or video flag and post a matching
 * call status message. Errors are ignored.
 */
package app.emoji;

import com.rensator.android.library.messages.CallStatusMessage;

import app.tasks.BackgroundTask;

import owt.base.MediaConstraints;
import owt.base.OwtError;
import owt.conference.Publication;

public final class PublicationEventListener implements Publication.PublicationObserver {

    public final PublishCallback parent;

    public PublicationEventListener(PublishCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void onEnded() {
        CrashReporter.instance.log("w" +".openOwnStream() onEnded");
        // Set before the delayed task is posted, so anything that checks hangupRequested, such as
        // RoomJoinTask, sees the call as ending at once.
        parent.owner.call.hangupRequested = true;

        // The task runs on the call's handler 50 milliseconds later.
        parent.owner.call.handler.postDelayed(new BackgroundTask(this, 15), 50);
    }

    @Override
    public final void onMute(MediaConstraints.TrackKind trackKind) {
        CrashReporter.instance.log("w" +".openOwnStream() onMute");
        CallStatusMessage.EventType callStatusMessageEventType;
        if (trackKind == MediaConstraints.TrackKind.VIDEO) {
            if (parent.owner.call.ownStream != null) {
                parent.owner.call.ownStream.videoEnabled = false;
            }
            callStatusMessageEventType = CallStatusMessage.EventType.STREAM_DISABLED_VIDEO;
        } else if (trackKind == MediaConstraints.TrackKind.AUDIO) {
            if (parent.owner.call.ownStream != null) {
                parent.owner.call.ownStream.audioEnabled = false;
            }
            callStatusMessageEventType = CallStatusMessage.EventType.STREAM_DISABLED_AUDIO;
        } else {
            // Track kinds other than audio and video change nothing and post no message.
            return;
        }
        // Posted even when ownStream is null, in which case the message carries that null stream.
        MessageBus.getInstance().post(new CallStatusMessage(parent.owner.call.chat, parent.owner.call.ownStream, callStatusMessageEventType));
    }

    @Override
    public final void onUnmute(MediaConstraints.TrackKind trackKind) {
        CrashReporter.instance.log("w" +".openOwnStream() onUnmute");
        CallStatusMessage.EventType callStatusMessageEventType;
        if (trackKind == MediaConstraints.TrackKind.VIDEO) {
            if (parent.owner.call.ownStream != null) {
                parent.owner.call.ownStream.videoEnabled = true;
            }
            callStatusMessageEventType = CallStatusMessage.EventType.STREAM_ENABLED_VIDEO;
        } else if (trackKind == MediaConstraints.TrackKind.AUDIO) {
            if (parent.owner.call.ownStream != null) {
                parent.owner.call.ownStream.audioEnabled = true;
            }
            callStatusMessageEventType = CallStatusMessage.EventType.STREAM_ENABLED_AUDIO;
        } else {
            return;
        }
        MessageBus.getInstance().post(new CallStatusMessage(parent.owner.call.chat, parent.owner.call.ownStream, callStatusMessageEventType));
    }

    @Override
    public final void onError(OwtError owtError) {
        // Do nothing
    }
}
