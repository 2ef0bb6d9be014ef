/*
 * Receives the result of a subscribe request started by SubscribeTask. On success it attaches a
 * SubscriptionListener, stores the subscription and the stream holder under the stream id in the
 * call's maps, and posts REMOTE_STREAM_ADDED. On failure it converts and reports the error and
 * then stops the call.
 */
package app.emoji;

import com.rensator.android.library.messages.CallStatusMessage;

import owt.base.ActionCallback;
import owt.base.OwtError;
import owt.conference.Subscription;

public final class SubscribeCallback implements ActionCallback<Subscription> {

    public final SubscribeTask task;

    public SubscribeCallback(final SubscribeTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(final Subscription subscription) {
        CrashReporter.instance.log("w".concat(".subscribeRemoteStream() Subscribed to remote stream"));

        // If the own stream is already published while the room is not active, the call is marked
        // as having seen a separate stream.
        if(task.call.publication != null && !task.call.isRoomActive()) {
            task.call.separateStreamSeen = true;
        }

        subscription.addObserver(new SubscriptionListener(this));
        // Both maps use the same stream id, which UnsubscribeTask uses to remove the entries and
        // which CallActionTask action 1 clears.
        task.call.streamsByParticipant.put(task.stream.getId(), subscription);
        task.call.streams.put(task.stream.getId(), task.stream);

        MessageBus.getInstance().post(new CallStatusMessage(
                task.call.chat,
                task.stream,
                CallStatusMessage.EventType.REMOTE_STREAM_ADDED
        ));

        final boolean hasAudio = task.stream.hasAudio();
        final boolean hasVideo = task.stream.hasVideo();

        if(!hasAudio && !hasVideo) {
            task.call.playCallSound(2);
        }
    }

    @Override
    public void onFailure(final OwtError error) {
        final Exception exception = CallManager.toException(task.call, error);

        CrashReporter.instance.log("w".concat(".subscribeRemoteStream() Unable to subscribe to remote stream"));
        CrashReporter.instance.reportException(exception);

        // Any subscribe failure ends the whole call, not only this stream.
        task.call.stopCall();
    }
}
