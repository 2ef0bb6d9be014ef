package app.media;

/**
 * Carries out what one connection of the media pipeline does when a command pair comes up
 * between its two nodes (copy a frame, pass on a format change, pass on the end of a file).
 */
public interface TaskBuilder {

    void handle();
}
