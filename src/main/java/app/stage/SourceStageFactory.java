/*
 * Returns a new StorageProvider builder wrapping the stored DataSource with the constant 19 each
 * time create runs. Kinds 2, 1 and every other value take separate branches that build identical
 * builders. Callers therefore get the same stage whatever kind they pass.
 */
package app.stage;

import app.media.ChatController;
import app.media.DataSource;
import app.media.TaskBuilder;
import app.media.TaskSource;
import app.storage.StorageProvider;

/**
 * Creates {@link StorageProvider} stages.
 *
 *
 */
public final class SourceStageFactory implements TaskSource {

    public final int kind;
    public final ChatController source;

    public SourceStageFactory(final DataSource source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public TaskBuilder create() {
        TaskBuilder builder;
        switch(this.kind) {
            case 2:
                builder = new StorageProvider(this.source, 19);
                break;
            case 1:
                builder = new StorageProvider(this.source, 19);
                break;
            default:
                builder = new StorageProvider(this.source, 19);

        }
        return builder;
    }
}
