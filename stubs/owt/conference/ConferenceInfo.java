// Stands in for Open WebRTC Toolkit's owt.conference.ConferenceInfo: the room as a participant sees it.
package owt.conference;

import java.util.ArrayList;
import java.util.List;

public final class ConferenceInfo {
    public final String id;
    public final Participant self;
    private final List<Participant> participants;
    private final List<RemoteStream> remoteStreams;

    ConferenceInfo(String id, Participant self, List<Participant> participants, List<RemoteStream> remoteStreams) {
        this.id = id;
        this.self = self;
        this.participants = new ArrayList<>(participants);
        this.remoteStreams = new ArrayList<>(remoteStreams);
    }

    public List<Participant> getParticipants() {
        return participants;
    }

    public List<RemoteStream> getRemoteStreams() {
        return remoteStreams;
    }
}
