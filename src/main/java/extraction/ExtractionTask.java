package extraction;

/**
 * One step of extracting a pack in a session.
 */
public abstract class ExtractionTask {

    public final int sessionId;
    public final String name;

    protected ExtractionTask(int sessionId, String name) {
        this.sessionId = sessionId;
        this.name = name;
    }
}
