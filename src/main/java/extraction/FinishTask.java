package extraction;

import java.io.File;

/**
 * Moves the verified pack file to its final place, content, and records it there.
 */
public final class FinishTask extends ExtractionTask {

    public final long length;
    public final File content;

    public FinishTask(int sessionId, String name, long length, File content) {
        super(sessionId, name);
        this.length = length;
        this.content = content;
    }
}
