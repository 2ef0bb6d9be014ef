/*
 * Returns a new StorageProvider builder for the stored DataSink on each create call, passing the
 * constant 19. Both branches of the kind switch build the same builder, so kind has no effect on
 * the result. The sink is kept under the wider ChatController type.
 */
package app.stage;

import app.media.ChatController;
import app.media.DataSink;
import app.media.TaskBuilder;
import app.media.TaskSource;
import app.storage.StorageProvider;

/**
 * Class for creating {@link StorageProvider} stages.
 *
 *
 */
public final class SinkStageFactory implements TaskSource {

    public final int kind;
    public final ChatController source;

    public SinkStageFactory(final DataSink source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public TaskBuilder create() {
        TaskBuilder builder;
        switch(this.kind) {
            case 1:
                builder = new StorageProvider(this.source, 19);
                break;
            default:
                builder = new StorageProvider(this.source, 19);

        }
        return builder;
    }
}
