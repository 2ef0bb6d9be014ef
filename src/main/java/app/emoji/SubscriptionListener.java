/*
 * Watches one active subscription created by SubscribeCallback and copies mute state onto the
 * CallStream holder. A mute or unmute of video or audio sets the holder's matching enabled flag
 * and posts the matching enable or disable event for the library RemoteStream; other track kinds
 * are only logged. Errors are converted and reported without stopping the call, and the end of the
 * subscription is only logged, since stream removal goes through RemoteStreamObserver.
 */
package app.emoji;

import com.rensator.android.library.messages.CallStatusMessage;

import owt.base.MediaConstraints;
import owt.base.OwtError;
import owt.conference.Subscription;

public final class SubscriptionListener implements Subscription.SubscriptionObserver {

    /**
     * The task is reached through this callback, which gives access to the call, the stream holder
     * and the remote stream.
     */
    public final SubscribeCallback callback;

    public SubscriptionListener(final SubscribeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onEnded() {
        CrashReporter.instance.log("w".concat(".subscribeRemoteStream() onEnded"));
    }

    @Override
    public void onError(final OwtError error) {
        // Unlike a failed subscribe, an error on a running subscription is only reported and does
        // not stop the call.
        final Exception exception = CallManager.toException(callback.task.call, error);

        CrashReporter.instance.log("w".concat(".subscribeRemoteStream() onError"));
        CrashReporter.instance.reportException(exception);
    }

    @Override
    public void onMute(final MediaConstraints.TrackKind trackKind) {
        CrashReporter.instance.log("w.subscribeRemoteStream() onMute: trackKind:" + trackKind.kind);

        if(trackKind == MediaConstraints.TrackKind.VIDEO) {
            // A null holder only skips the flag update; the event is still posted.
            if(callback.task.stream != null) {
                callback.task.stream.videoEnabled = false;
            }
            // These events carry the library RemoteStream, while SubscribeCallback posts the
            // CallStream holder.
            MessageBus.getInstance().post(new CallStatusMessage(
                    callback.task.call.chat,
                    callback.task.remoteStream,
                    CallStatusMessage.EventType.STREAM_DISABLED_VIDEO
            ));
        } else if(trackKind == MediaConstraints.TrackKind.AUDIO) {
            if(callback.task.stream != null) {
                callback.task.stream.audioEnabled = false;
            }
            MessageBus.getInstance().post(new CallStatusMessage(
                    callback.task.call.chat,
                    callback.task.remoteStream,
                    CallStatusMessage.EventType.STREAM_DISABLED_AUDIO
            ));
        }
    }

    @Override
    public void onUnmute(final MediaConstraints.TrackKind trackKind) {
        CrashReporter.instance.log("w.subscribeRemoteStream() onUnmute: trackKind:" + trackKind.kind);

        if(trackKind == MediaConstraints.TrackKind.VIDEO) {
            // Mirrors onMute: the flag is set back to true and the matching enabled event is
            // posted.
            if(callback.task.stream != null) {
                callback.task.stream.videoEnabled = true;
            }
            MessageBus.getInstance().post(new CallStatusMessage(
                    callback.task.call.chat,
                    callback.task.remoteStream,
                    CallStatusMessage.EventType.STREAM_ENABLED_VIDEO
            ));
        } else if(trackKind == MediaConstraints.TrackKind.AUDIO) {
            if(callback.task.stream != null) {
                callback.task.stream.audioEnabled = true;
            }
            MessageBus.getInstance().post(new CallStatusMessage(
                    callback.task.call.chat,
                    callback.task.remoteStream,
                    CallStatusMessage.EventType.STREAM_ENABLED_AUDIO
            ));
        }
    }
}
