package model;

/**
 * Whether a published stream of a call participant sends audio and video.
 */
public final class StreamStatus {

    public boolean audioEnabled;

    public boolean videoEnabled;
}
