package app.media;

/**
 * A pipeline node that hands out the free frames its neighbour fills (a codec's input buffers).
 */
public interface FrameAllocator {
}
