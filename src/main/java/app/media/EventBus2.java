package app.media;

/**
 * The output side of a pipeline node: what a connection starts from.
 */
public interface EventBus2 {
}
