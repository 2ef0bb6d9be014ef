package extraction;

/**
 * Hands each intent of the pack service to its controller (DispatchTask action 25). The app makes
 * no dispatcher of its own.
 */
public final class IntentDispatcher {

    public ExtractionController handler;
}
