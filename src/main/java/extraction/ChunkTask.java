package extraction;

import java.io.File;

/**
 * Copies downloaded chunk index of a pack into its slice.
 */
public final class ChunkTask extends ExtractionTask {

    public final int index;
    public final File chunk;

    public ChunkTask(int sessionId, String name, int index, File chunk) {
        super(sessionId, name);
        this.index = index;
        this.chunk = chunk;
    }
}
