// Stands in for Room's RoomDatabase / SupportSQLiteDatabase as WorkManager uses it: queries and
// transactions on an open SQLite database.
package storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.CancellationSignal;
import android.os.Looper;

public class WakeLock {
    public final SQLiteDatabase database;

    public WakeLock(SQLiteDatabase database) {
        this.database = database;
    }

    public Cursor query(SqlQuery query, CancellationSignal signal) {
        String[] args = new String[query.args.length];
        for (int i = 0; i < args.length; i++) {
            args[i] = query.args[i] == null ? null : String.valueOf(query.args[i]);
        }
        return database.rawQuery(query.sql, args, signal);
    }

    // Work on the stored work specs stays off the main thread, where it would hold up the screen.
    public void assertNotMainThread() {
        if (Looper.getMainLooper() != null && Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new IllegalStateException("work database used on the main thread");
        }
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }
}
