// Stands in for Google datatransport's event store: the database its steps run on, the clock and
// the settings that decide what is old enough to clean up. Nothing in the app opens one, so it
// holds only what the app's steps read.
package app.persistence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.transport.PayloadEncoding;

public final class ChatViewRunnable {
    public static final PayloadEncoding defaultEncoding = new PayloadEncoding("proto");

    public SQLiteDatabase database;
    public Object clock;
    public Settings settings;

    public static final class Settings {
        // Events older than this are removed by a clean-up.
        public long retentionMillis;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    // One transaction around function; it is kept only when function returns.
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
