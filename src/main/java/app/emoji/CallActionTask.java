/*
 * Runs one call-teardown action, chosen by an integer code, as a Runnable that changes fields of
 * the shared CallManager. Code 0 stops the own publication, or stops the whole call if nothing is
 * published. Code 1 releases every local and remote stream and leaves the conference. Code 2 stops
 * and frees the ringtone player, and any other code stops the call.
 */
package app.emoji;

import app.media.CallStream;
import owt.base.LocalStream;
import owt.base.Stream;
import owt.conference.Subscription;

public final class CallActionTask implements Runnable {

    /**
     * Action code: 0, 1 and 2 are handled in run; any other value falls back to stopCall.
     */
    public final int action;
    public final CallManager call;

    public CallActionTask(CallManager call, int action) {
        this.action = action;
        this.call = call;
    }

    @Override
    public void run() {
        switch(action) {
            case 0:
                // Stop publishing the own stream
                call.playCallSound(3);

                // Without a client or a publication there is nothing to stop, so the whole call is
                // stopped instead.
                if(call.conferenceClient == null) {
                    call.stopCall();
                } else {
                    if(call.publication == null) {
                        call.stopCall();
                    } else {
                        call.publication.stop();
                    }
                }
                break;
            case 1:
                // Release all streams and leave the room
                CrashReporter.instance.log("w".concat(".closeAndLeaveRoom()"));

                // Each view is stopped before it is disposed, and each field is set to null so a
                // second run of this action skips it.
                if (call.remoteView != null) {
                    call.remoteView.stopCapture();
                    call.remoteView.dispose();
                    call.remoteView = null;
                }

                if (call.peerStream != null) {
                    call.peerStream.release();
                    // Only a LocalStream is disposed here; other stream types are only released
                    // through their holder.
                    Stream stream = call.peerStream.stream;
                    if(stream instanceof LocalStream) {
                        ((LocalStream) stream).dispose();
                    }
                    call.peerStream = null;
                }

                if (call.localView != null) {
                    call.localView.stopCapture();
                    call.localView.dispose();
                    call.localView = null;
                }

                if (call.ownStream != null) {
                    call.ownStream.release();
                    Stream stream = call.ownStream.stream;
                    if(stream instanceof LocalStream) {
                        ((LocalStream) stream).dispose();
                    }
                    call.ownStream = null;
                }

                // Local views, streams and the publication are cleared even without a client,
                // before onCallStopped.
                call.publication = null;

                // With no client there are no subscriptions to stop, so the call is reported
                // stopped right away.
                if(call.conferenceClient == null) {
                    CallManager.onCallStopped(call);
                    return;
                }

                // Subscriptions are stopped and holders released before the maps are cleared, so
                // no entry is dropped while still active.
                for(final Subscription subscription : call.streamsByParticipant.values()) {
                    subscription.stop();
                }

                for(final CallStream streamHolder : (Iterable<CallStream>) call.streams.values()) {
                    streamHolder.release();
                }

                call.streamsByParticipant.clear();
                call.streams.clear();
                call.subscriptions.clear();

                if(call.conferenceClient == null) {
                    CallManager.onCallStopped(call);
                    return;
                }

                // leave runs only after all local cleanup; onCallStopped then reports the end of
                // the call.
                call.conferenceClient.leave();
                CallManager.onCallStopped(call);
                break;
            case 2:
                // Stop and release the ringtone
                if(call.ringtonePlayer != null) {
                    // stop is only called on a playing player; release always runs, and the null
                    // assignment makes later runs skip this block.
                    if(call.ringtonePlayer.isPlaying()) {
                        call.ringtonePlayer.stop();
                    }
                    call.ringtonePlayer.release();
                    call.ringtonePlayer = null;
                }
                break;
            default:
                call.stopCall();
                break;
        }
    }
}
