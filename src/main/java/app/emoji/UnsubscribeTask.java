/*
 * Removes one remote stream from the call; RemoteStreamObserver posts it to the call's handler
 * when the stream ends. It releases the holder, removes it from both maps by its id and posts
 * REMOTE_STREAM_REMOVED.
 */
package app.emoji;

import com.rensator.android.library.messages.CallStatusMessage;

import app.media.CallStream;

public final class UnsubscribeTask implements Runnable {

    public final CallManager call;
    public final CallStream stream;

    public UnsubscribeTask(final CallManager call, final CallStream stream) {
        this.call = call;
        this.stream = stream;
    }

    @Override
    public void run() {
        // Without a conference client nothing is released, removed or announced.
        if(call.conferenceClient == null) {
            return;
        }

        stream.release();

        call.streams.remove(stream.getId());
        call.streamsByParticipant.remove(stream.getId());

        MessageBus.getInstance().post(new CallStatusMessage(
                call.chat,
                stream,
                CallStatusMessage.EventType.REMOTE_STREAM_REMOVED
        ));

        // The flags are read after release; a stream with neither audio nor video also plays call
        // sound 3.
        final boolean hasAudio = stream.hasAudio();
        final boolean hasVideo = stream.hasVideo();

        if(!hasAudio && !hasVideo) {
            call.playCallSound(3);
        }
    }
}
