/*
 * Returns a new StorageProvider builder for the stored DataProcessor on every create call, passing
 * the constant 20. Kinds 2, 1 and all others take separate branches that build identical builders,
 * so the kind does not change what callers get.
 */
package app.stage;

import app.media.ChatController;
import app.media.DataProcessor;
import app.media.TaskBuilder;
import app.media.TaskSource;
import app.storage.StorageProvider;

/**
 * Creates {@link StorageProvider} stages for a {@link DataProcessor}.
 *
 *
 */
public final class CodecStageFactory implements TaskSource {

    public final int kind;
    public final ChatController source;

    /**
     * The DataProcessor is kept under the wider ChatController type, and create passes it on as
     * that type.
     */
    public CodecStageFactory(final DataProcessor source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public TaskBuilder create() {
        TaskBuilder builder;
        switch(this.kind) {
            case 2:
                builder = new StorageProvider(this.source, 20);
                break;
            case 1:
                builder = new StorageProvider(this.source, 20);
                break;
            default:
                builder = new StorageProvider(this.source, 20);

        }
        return builder;
    }
}
