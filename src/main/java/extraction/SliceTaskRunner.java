package extraction;

import java.io.File;
import java.io.IOException;

/**
 * Fails a slice that does not hold all the bytes of its chunk.
 */
public final class SliceTaskRunner {

    public final SessionStore store;

    public SliceTaskRunner(SessionStore store) {
        this.store = store;
    }

    public final void handle(SliceTask task) throws IOException {
        File slice = store.sliceFile(task.sessionId, task.name, task.index);
        if (!slice.isFile() || slice.length() != task.length) {
            throw new IOException("Slice " + task.index + " of " + task.name + " is incomplete");
        }
    }
}
