package app.stage;

import app.media.ChatController;
import app.media.MediaSource;
import app.media.MediaTarget;
import app.media.TaskBuilder;
import app.media.TaskSource;
import app.messaging.BackgroundWorkHelper;
import app.messaging.DispatchWrapper;

/**
 * Creates the stage that links a {@link MediaSource} to a {@link MediaTarget}.
 */
public final class PairStageFactory implements TaskSource {

    public final int kind;
    public final ChatController first;
    public final ChatController second;

    public PairStageFactory(final MediaSource first,
                               final MediaTarget second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public TaskBuilder create() {
        TaskBuilder builder;
        // Kind 0 builds a DispatchWrapper, any other kind a BackgroundWorkHelper; both receive
        // first and second in that order, and each call returns a new builder.
        switch (this.kind) {
            case 0:
                builder = new DispatchWrapper(17, this.first, this.second);
                break;
            default:
                builder = new BackgroundWorkHelper(this.first, this.second, 16);

        }
        return builder;
    }
}
