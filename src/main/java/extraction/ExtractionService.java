package extraction;

/**
 * The service that delivered a session's chunks; it is told when the extraction of a session
 * fails.
 */
public interface ExtractionService {
    void reportFailure(int sessionId);
}
