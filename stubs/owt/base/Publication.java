// Stands in for Open WebRTC Toolkit's owt.base.Publication: an id and the (media-free) stats.
package owt.base;

import org.webrtc.RTCStatsReport;

public abstract class Publication {
    protected final String id;

    protected Publication(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public abstract void getStats(ActionCallback<RTCStatsReport> callback);
}
