package model;

/**
 * What the server gives for joining a conference call of a chat (chat/getWebRtcConnectInfo):
 * the join token, the room and the android video settings.
 */
public final class CallConfig {

    public String token;

    /** The room's id (roomUuid in the answer), which the room calls send as "room". */
    public String roomId;

    public boolean audioOnly;

    public boolean virtualBackgroundEnabled;

    public int framerate;

    public int bitrate;

    public int resolution;

    public int separateBitrate;

    public int separateFramerate;

    public int separateResolution;
}
