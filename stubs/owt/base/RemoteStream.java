// Stands in for Open WebRTC Toolkit's owt.base.RemoteStream: a stream another participant published,
// with its observers.
package owt.base;

import java.util.ArrayList;
import java.util.List;

public abstract class RemoteStream extends Stream {
    public interface StreamObserver {
        void onEnded();

        void onUpdated();
    }

    protected final String origin;
    protected final StreamSourceInfo streamSourceInfo;
    protected final List<StreamObserver> observers = new ArrayList<>();

    protected RemoteStream(String id, String origin, StreamSourceInfo sourceInfo) {
        this.id = id;
        this.origin = origin;
        this.streamSourceInfo = sourceInfo;
    }

    public String origin() {
        return origin;
    }

    public StreamSourceInfo getStreamSourceInfo() {
        return streamSourceInfo;
    }

    @Override
    public boolean hasAudio() {
        return streamSourceInfo != null && streamSourceInfo.audioSourceInfo != null;
    }

    @Override
    public boolean hasVideo() {
        return streamSourceInfo != null && streamSourceInfo.videoSourceInfo != null;
    }

    public synchronized void addObserver(StreamObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    protected void onEnded() {
        List<StreamObserver> toCall;
        synchronized (this) {
            toCall = new ArrayList<>(observers);
        }
        for (StreamObserver observer : toCall) {
            observer.onEnded();
        }
    }
}
