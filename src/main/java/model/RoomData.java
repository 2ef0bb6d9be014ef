package model;

import java.util.List;

/**
 * A conference room as the server knows it (chat/getWebRTCRoom): its ids, whether it has views,
 * the running recording and the participants.
 */
public final class RoomData {

    public String roomId;

    public String uuid;

    public boolean hasViews;

    public String recordingId;

    public List<ParticipantInfo> users;
}
