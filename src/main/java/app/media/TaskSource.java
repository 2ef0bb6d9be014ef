package app.media;

/**
 * Makes the {@link TaskBuilder} for a connection; each call gives a new one.
 */
public interface TaskSource {

    TaskBuilder create();
}
