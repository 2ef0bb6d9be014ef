package app.media;

/**
 * A node that consumes the pipeline's output.
 */
public abstract class DataSink extends ChatController {
}
