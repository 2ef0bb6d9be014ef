// Stands in for Open WebRTC Toolkit's owt.conference.ConferenceInfo: the room as a participant sees it
// when it joins, its participants and the streams published in it.
package owt.conference;

import java.util.ArrayList;
import java.util.List;

public final class ConferenceInfo {
    private final List<Participant> participants;
    private final List<RemoteStream> remoteStreams;

    ConferenceInfo(List<Participant> participants, List<RemoteStream> remoteStreams) {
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
