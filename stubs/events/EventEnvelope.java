// Stands in for a transport event as Firebase's data-transport encodes it: its fields by name, in order.
package events;

import java.util.LinkedHashMap;

public final class EventEnvelope {
    public final LinkedHashMap<String, Object> fields = new LinkedHashMap<>();
}
