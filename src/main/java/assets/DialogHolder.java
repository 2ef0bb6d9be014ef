package assets;

/**
 * Play core's asset pack service connection, as the session update reaches it: asked to look at
 * the sessions again once a session has changed.
 */
public interface DialogHolder {
    void refresh();
}
