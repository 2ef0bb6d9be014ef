// Stands in for Open WebRTC Toolkit's owt.conference.Subscription: a subscription to a stream of a
// room of the in-memory conference stand-in (see ConferenceClient).
package owt.conference;

import org.webrtc.RTCStatsReport;

import java.util.ArrayList;
import java.util.List;

import owt.base.ActionCallback;
import owt.base.MediaConstraints;
import owt.base.OwtError;

public final class Subscription {
    public interface SubscriptionObserver {
        void onEnded();

        void onError(OwtError error);

        void onMute(MediaConstraints.TrackKind trackKind);

        void onUnmute(MediaConstraints.TrackKind trackKind);
    }

    public final String id;
    final ConferenceClient client;
    final RemoteStream stream;
    private final List<SubscriptionObserver> observers = new ArrayList<>();
    private boolean ended;

    Subscription(String id, ConferenceClient client, RemoteStream stream) {
        this.id = id;
        this.client = client;
        this.stream = stream;
    }

    public String id() {
        return id;
    }

    public synchronized void addObserver(SubscriptionObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void getStats(ActionCallback<RTCStatsReport> callback) {
        client.stats(!isEnded(), callback);
    }

    public void stop() {
        client.unsubscribe(this);
    }

    synchronized boolean isEnded() {
        return ended;
    }

    synchronized List<SubscriptionObserver> observers() {
        return new ArrayList<>(observers);
    }

    void end() {
        synchronized (this) {
            if (ended) {
                return;
            }
            ended = true;
        }
        for (SubscriptionObserver observer : observers()) {
            observer.onEnded();
        }
    }
}
