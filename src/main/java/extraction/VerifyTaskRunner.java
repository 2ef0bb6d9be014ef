package extraction;

import java.io.File;
import java.io.IOException;

/**
 * Fails a pack file whose size is not the size the session announced.
 */
public final class VerifyTaskRunner {

    public final SessionStore store;

    public VerifyTaskRunner(SessionStore store) {
        this.store = store;
    }

    public final void handle(VerifyTask task) throws IOException {
        File pack = store.packFile(task.sessionId, task.name);
        if (!pack.isFile() || pack.length() != task.length) {
            throw new IOException("Pack " + task.name + " has " + pack.length() + " bytes, expected " + task.length);
        }
    }
}
