// Stands in for Google datatransport's SQLiteEventStore: the event, context and dropped-event
// tables in one database; clock and settings decide what is old enough to clean up.
package app.persistence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.transport.PayloadEncoding;

public final class ChatViewRunnable {
    public static final PayloadEncoding defaultEncoding = new PayloadEncoding("proto");

    public final SQLiteDatabase database;
    public final Object clock;
    public final Settings settings;

    public static final class Settings {
        // Events older than this are removed by a clean-up.
        public final long retentionMillis;

        public Settings(long retentionMillis) {
            this.retentionMillis = retentionMillis;
        }
    }

    public ChatViewRunnable(SQLiteDatabase database, Object clock, Settings settings) {
        this.database = database;
        this.clock = clock;
        this.settings = settings;
        database.execSQL("CREATE TABLE IF NOT EXISTS transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL, priority INTEGER NOT NULL, extras BLOB, next_request_ms INTEGER NOT NULL DEFAULT 0)");
        database.execSQL("CREATE TABLE IF NOT EXISTS events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL, transport_name TEXT NOT NULL, timestamp_ms INTEGER NOT NULL, payload BLOB NOT NULL)");
        database.execSQL("CREATE TABLE IF NOT EXISTS log_event_dropped (log_source TEXT NOT NULL, reason INTEGER NOT NULL, events_dropped_count INTEGER NOT NULL, PRIMARY KEY (log_source, reason))");
        database.execSQL("CREATE TABLE IF NOT EXISTS global_log_event_state (last_metrics_upload_ms INTEGER NOT NULL)");
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Runs function on the database in one transaction, committed only when it returns normally.
     */
    public Object inTransaction(StoreFunction function) {
        database.beginTransaction();
        try {
            Object result = function.apply(database);
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
        }
    }

    // The cursor is closed whatever function does.
    public static Object tryWithCursor(Cursor cursor, StoreFunction function) {
        try {
            return function.apply(cursor);
        } finally {
            cursor.close();
        }
    }
}
