// Stands in for Google datatransport's metrics fold: each log_event_dropped row (log source,
// reason, count) goes into the map under its source, and the builder makes the metrics for the
// window from the last upload to now.
package app.queries;

import android.database.Cursor;

import app.messaging.MetricsBuilder;
import app.persistence.ChatViewRunnable;
import app.persistence.StoreFunction;
import app.time.TimeSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CursorFunction implements StoreFunction {
    public final int kind;
    public final ChatViewRunnable store;
    public final Map map;
    public final MetricsBuilder builder;

    public CursorFunction(int kind, ChatViewRunnable store, Map map, MetricsBuilder builder) {
        this.kind = kind;
        this.store = store;
        this.map = map;
        this.builder = builder;
    }

    @Override
    public Object apply(Object input) {
        Cursor cursor = (Cursor) input;
        while (cursor.moveToNext()) {
            String source = cursor.getString(0);
            List entries = (List) map.get(source);
            if (entries == null) {
                entries = new ArrayList();
                map.put(source, entries);
            }
            entries.add(new long[]{cursor.getInt(1), cursor.getLong(2)});
        }
        builder.droppedBySource = map;
        builder.windowStartMillis = (Long) ChatViewRunnable.tryWithCursor(store.getDatabase().rawQuery("SELECT started_at FROM metrics_window LIMIT 1", new String[0]), new LastUpload());
        builder.windowEndMillis = ((TimeSource) store.clock).getTime();
        return builder.build();
    }

    // The start of the metrics window; 0 before the first reset.
    private static final class LastUpload implements StoreFunction {
        @Override
        public Object apply(Object input) {
            Cursor cursor = (Cursor) input;
            return cursor.moveToNext() ? cursor.getLong(0) : 0L;
        }
    }
}
