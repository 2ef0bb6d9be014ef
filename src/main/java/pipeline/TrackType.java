package pipeline;

/**
 * The kind of track a media source or codec carries.
 */
public enum TrackType {
    AUDIO,
    VIDEO
}
