package app.media;

import android.view.Surface;

import pipeline.Result;
import pipeline.Source;
import pipeline.TrackType;

/**
 * A node of the media pipeline. Nodes are connected output to input; each carries one track.
 */
public abstract class ChatController implements EventBus2, InputPort, StatusUpdateRunnable, Source {

    public TrackType trackType;
    // The muxer track this node's output is written to; -1 until one is assigned.
    public int trackIndex = -1;

    /**
     * The next frame this node can be given, or null while none is free.
     */
    public abstract Frame findFreeFrame();

    public abstract void setOutputSurface(Surface surface);

    public abstract void render(Result result);

    public abstract void begin();
}
