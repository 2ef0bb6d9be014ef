/*
 * Watches a remote stream and, when it ends, asks the session to play call sound 3; updates to the
 * stream are ignored.
 */
package app.emoji;

import owt.base.RemoteStream;

public final class StreamEndObserver implements RemoteStream.StreamObserver {

    public final CallManager session;

    public StreamEndObserver(CallManager session) {
        this.session = session;
    }

    @Override
    public void onEnded() {
        session.playCallSound(3);
    }

    @Override
    public void onUpdated() {
    }
}
