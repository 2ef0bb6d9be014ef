package extraction;

import java.io.File;

/**
 * Records the joined pack file (content, length bytes) in the session store.
 */
public final class MergeTask extends ExtractionTask {

    public final long length;
    public final File content;

    public MergeTask(int sessionId, String name, long length, File content) {
        super(sessionId, name);
        this.length = length;
        this.content = content;
    }
}
