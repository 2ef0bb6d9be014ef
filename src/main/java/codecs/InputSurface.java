package codecs;

/**
 * A surface a codec takes its input from, for codecs fed by rendering instead of buffers.
 */
public interface InputSurface {
}
