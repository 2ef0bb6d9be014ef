package pipeline;

/**
 * A pipeline sink that starts writing once its tracks are known.
 */
public interface TrackSelector {

    void start();
}
