package sinks;

import app.media.TaskBuilder;
import pipeline.TrackSelector;

/**
 * The stage that starts a sink of the media pipeline once its tracks are known (mode 22).
 */
public final class SinkTask implements TaskBuilder {
    public final TrackSelector sink;
    public final int mode;

    public SinkTask(final TrackSelector sink, final int mode) {
        this.sink = sink;
        this.mode = mode;
    }

    @Override
    public final void handle() {
        this.sink.start();
    }
}
