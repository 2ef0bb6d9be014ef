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
        database.delete("metrics_window", null, null);
        ContentValues values = new ContentValues();
        values.put("started_at", ((TimeSource) store.clock).getTime());
        database.insert("metrics_window", null, values);
        return null;
    }
}
