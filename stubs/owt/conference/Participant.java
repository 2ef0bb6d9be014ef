// Stands in for Open WebRTC Toolkit's owt.conference.Participant.
package owt.conference;

public final class Participant {
    public final String id;
    public final String role;
    public final String userId;

    Participant(String id, String role, String userId) {
        this.id = id;
        this.role = role;
        this.userId = userId;
    }
}
