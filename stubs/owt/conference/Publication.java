// Stands in for Open WebRTC Toolkit's owt.conference.Publication: the own stream published in a room
// of the in-memory conference stand-in (see ConferenceClient).
package owt.conference;

import org.webrtc.RTCStatsReport;

import java.util.ArrayList;
import java.util.List;

import owt.base.ActionCallback;
import owt.base.MediaConstraints;
import owt.base.OwtError;

public final class Publication extends owt.base.Publication {
    public interface PublicationObserver {
        void onEnded();

        void onMute(MediaConstraints.TrackKind trackKind);

        void onUnmute(MediaConstraints.TrackKind trackKind);

        void onError(OwtError error);
    }

    final ConferenceClient client;
    final RemoteStream stream;
    private final List<PublicationObserver> observers = new ArrayList<>();
    private boolean ended;

    Publication(String id, ConferenceClient client, RemoteStream stream) {
        super(id);
        this.client = client;
        this.stream = stream;
    }

    public synchronized void addObserver(PublicationObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void mute(MediaConstraints.TrackKind trackKind, ActionCallback<Void> callback) {
        client.setMuted(this, trackKind, true, callback);
    }

    public void unmute(MediaConstraints.TrackKind trackKind, ActionCallback<Void> callback) {
        client.setMuted(this, trackKind, false, callback);
    }

    public void stop() {
        client.unpublish(this);
    }

    @Override
    public void getStats(ActionCallback<RTCStatsReport> callback) {
        client.stats(!isEnded(), callback);
    }

    synchronized boolean isEnded() {
        return ended;
    }

    void end() {
        List<PublicationObserver> toCall;
        synchronized (this) {
            if (ended) {
                return;
            }
            ended = true;
            toCall = new ArrayList<>(observers);
        }
        for (PublicationObserver observer : toCall) {
            observer.onEnded();
        }
    }
}
