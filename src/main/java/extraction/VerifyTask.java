package extraction;

/**
 * Checks that the pack file has the size the session announced.
 */
public final class VerifyTask extends ExtractionTask {

    public final long length;

    public VerifyTask(int sessionId, String name, long length) {
        super(sessionId, name);
        this.length = length;
    }
}
