package extraction;

/**
 * Joins the sliceCount slices of a pack, in order, into the pack file.
 */
public final class PackTask extends ExtractionTask {

    public final int sliceCount;

    public PackTask(int sessionId, String name, int sliceCount) {
        super(sessionId, name);
        this.sliceCount = sliceCount;
    }
}
