package app.stage;

import app.media.EventBus2;
import app.media.MediaSource;
import pipeline.TrackType;

/**
 * Matches a single link from a {@link MediaSource} to a node of the given type, accepting it
 * only when the source's track type is {@link TrackType#AUDIO}.
 */
public final class AudioNodeMatcher extends NodeMatcher {
    public final int kind2;

    /**
     * Instantiate this node matcher with the type of the target node.
     *
     * @param outputType The type of the target node.
     * @param kind       The variant of this matcher.
     */
    public AudioNodeMatcher(Class<?> outputType, int kind) {
        // Kind 2 makes NodeMatcher treat this as a one-source, one-target link, the only path that
        // calls matches.
        super(MediaSource.class, outputType, 2);
        this.kind2 = kind;
    }

    /**
     * Get true if the track type of the source node is {@link TrackType#AUDIO}
     *
     * @param event The source node to check the type of.
     *
     * @return True if the node conforms to the requirements, false otherwise.
     */
    @Override
    public final boolean matches(EventBus2 event) {
        // Both branches agree. Via NodeMatcher the source has passed the MediaSource check first;
        // a direct call with another type throws ClassCastException.
        switch(kind2) {
            case 0:
                return ((MediaSource) event).trackType
                       == TrackType.AUDIO;
            default:
                return ((MediaSource) event).trackType
                       == TrackType.AUDIO;
        }

    }
}
