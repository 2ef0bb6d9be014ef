// Stands in for Firebase's generated encoder registry (AutoBatchedLogRequestEncoder): writes an
// event's fields to the encoder context.
package registry;

import java.io.IOException;
import java.util.Map;

import events.EventEnvelope;
import transport.MessageSink;

public final class EventRegistry {
    public static final EventRegistry INSTANCE = new EventRegistry();

    public void write(EventEnvelope message, MessageSink sink) throws IOException {
        for (Map.Entry<String, Object> field : message.fields.entrySet()) {
            sink.add(field.getKey(), field.getValue());
        }
    }
}
