package extraction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Joins the slices of a pack in order into the pack file and deletes them.
 */
public final class PackTaskRunner {

    public final SessionStore store;

    public PackTaskRunner(SessionStore store) {
        this.store = store;
    }

    public final void handle(PackTask task) throws IOException {
        File pack = store.packFile(task.sessionId, task.name);
        File parent = pack.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        try (OutputStream out = new FileOutputStream(pack)) {
            for (int i = 0; i < task.sliceCount; i++) {
                Files.copy(store.sliceFile(task.sessionId, task.name, i).toPath(), out);
            }
        }
        for (int i = 0; i < task.sliceCount; i++) {
            store.sliceFile(task.sessionId, task.name, i).delete();
        }
    }
}
