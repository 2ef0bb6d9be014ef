// Stands in for Google datatransport's metrics reset: forgets the dropped-event counts and starts
// a new metrics window at the store's clock time.
package app.persistence;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.time.TimeSource;

public final class ResetFunction implements StoreFunction {
    public final ChatViewRunnable store;
    public final int kind;

    public ResetFunction(ChatViewRunnable store, int kind) {
        this.store = store;
        this.kind = kind;
    }

    @Override
    public Object apply(Object input) {
        SQLiteDatabase database = (SQLiteDatabase) input;
        database.delete("log_event_dropped", null, null);
        database.delete("global_log_event_state", null, null);
        ContentValues values = new ContentValues();
        values.put("last_metrics_upload_ms", ((TimeSource) store.clock).getTime());
        database.insert("global_log_event_state", null, values);
        return null;
    }
}
