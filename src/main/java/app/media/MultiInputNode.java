package app.media;

import pipeline.TrackMuxer;

/**
 * A pipeline node that takes several sources at once (the muxer writing all tracks).
 */
public abstract class MultiInputNode extends TrackMuxer implements InputPort {
}
