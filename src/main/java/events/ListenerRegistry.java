package events;

import java.util.HashSet;
import java.util.Set;

/**
 * The state listeners of an extraction controller; DispatchTask action 24 walks a copy of them.
 */
public abstract class ListenerRegistry {
    public final Set<Object> listeners = new HashSet<>();
}
