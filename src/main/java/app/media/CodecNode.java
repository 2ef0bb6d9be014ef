package app.media;

import codecs.CodecConfig;

import pipeline.CommandQueue;
import pipeline.Player;
import pipeline.TrackType;

/**
 * A pipeline node around a media codec: frames pushed in are decoded or encoded, and the codec's
 * output buffers are released once the next node has them.
 */
public abstract class CodecNode extends Player implements FrameAllocator {

    // Commands from the node that feeds this one
    public final CommandQueue inputCommandQueue = new CommandQueue();

    public abstract void releaseOutputBuffer(int index);

    // Passes over the current command without handling it.
    public abstract void skipProcessing();

    public abstract void configure();

    public abstract void start();

    public abstract void stop();

    public abstract void setMediaFormat(CodecConfig format);

    public abstract TrackType getMediaFormatType();

    public abstract void onTrackConfigured(int trackId);

    public abstract void push(Frame frame);

    public abstract void checkOutputQueue();
}
