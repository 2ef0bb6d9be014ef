package app.media;

/**
 * One buffer of media data passed between pipeline nodes, known by the codec buffer index it
 * occupies.
 */
public class Frame {

    public int bufferIndex;
}
