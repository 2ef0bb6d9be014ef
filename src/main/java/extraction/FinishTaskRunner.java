package extraction;

import app.ui2.DispatchTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Moves the verified pack file to its final place, records it there (DispatchTask action 27) and
 * marks the session completed.
 */
public final class FinishTaskRunner {

    public final SessionStore store;

    public FinishTaskRunner(SessionStore store) {
        this.store = store;
    }

    public final void handle(FinishTask task) throws IOException {
        File parent = task.content.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        Files.move(store.packFile(task.sessionId, task.name).toPath(), task.content.toPath(), StandardCopyOption.REPLACE_EXISTING);
        store.runLocked(new DispatchTask(27, task, this));
        store.runLocked(() -> store.sessionStatus.put(task.sessionId, 4));
    }
}
