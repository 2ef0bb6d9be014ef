package app.media;

/**
 * The input side of a pipeline node: what a connection leads to.
 */
public interface InputPort {
}
