package app.media;

import pipeline.CommandQueue;

/**
 * A pipeline node that produces media (a file or a camera) for the nodes after it; commands for
 * it are queued on its output command queue.
 */
public abstract class BaseActivity extends ChatController implements OutputNode {

    public final CommandQueue outputCommandQueue = new CommandQueue();

    @Override
    public CommandQueue getOutputCommandQueue() {
        return outputCommandQueue;
    }
}
