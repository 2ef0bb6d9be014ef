// Stands in for Open WebRTC Toolkit's owt.conference.RemoteStream: a stream published in the room.
package owt.conference;

public final class RemoteStream extends owt.base.RemoteStream {
    RemoteStream(String id, String origin, StreamSourceInfo sourceInfo, java.util.HashMap<String, String> attributes) {
        super(id, origin, sourceInfo);
        this.attributes = attributes;
    }

    void end() {
        onEnded();
    }
}
