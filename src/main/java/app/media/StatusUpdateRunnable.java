package app.media;

/**
 * A pipeline node that works on the data passing through it (a codec or an effect).
 */
public interface StatusUpdateRunnable {
}
