package extraction;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies a downloaded chunk into its slice file.
 */
public final class ChunkTaskRunner {

    public final SessionStore store;

    public ChunkTaskRunner(SessionStore store) {
        this.store = store;
    }

    public final void handle(ChunkTask task) throws IOException {
        File slice = store.sliceFile(task.sessionId, task.name, task.index);
        File parent = slice.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        Files.copy(task.chunk.toPath(), slice.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
