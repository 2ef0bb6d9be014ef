package app.media;

import java.util.LinkedList;

/**
 * Decides whether pipeline nodes may be connected: several sources to one target, or one source
 * to several targets.
 */
public interface DisclaimerComparator {

    boolean matchesChain(LinkedList path, InputPort target);

    boolean matchesTail(EventBus2 source, LinkedList targets);
}
