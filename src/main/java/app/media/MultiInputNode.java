package app.media;

import pipeline.Result;
import pipeline.TrackMuxer;
import pipeline.VideoOutput;

/**
 * A pipeline node that takes several sources at once (the muxer writing all tracks).
 */
public abstract class MultiInputNode extends TrackMuxer implements InputPort {

    // Writes the buffer to its track, then hands it back to the node it came from.
    public abstract void write(Result result, VideoOutput releaser);

    // Finishes the track once its last buffer is written.
    public abstract void drain(int index);
}
