package extraction;

/**
 * Checks that slice index of a pack holds all length bytes of its chunk.
 */
public final class SliceTask extends ExtractionTask {

    public final int index;
    public final long length;

    public SliceTask(int sessionId, String name, int index, long length) {
        super(sessionId, name);
        this.index = index;
        this.length = length;
    }
}
