// Stands in for Google datatransport's clean-up step: deletes the events stamped before cutoff
// and returns how many went.
package app.persistence;

import android.database.sqlite.SQLiteDatabase;

public final class CleanupFunction implements StoreFunction {
    public final int kind;
    public final long cutoff;
    public final ChatViewRunnable store;

    public CleanupFunction(int kind, long cutoff, ChatViewRunnable store) {
        this.kind = kind;
        this.cutoff = cutoff;
        this.store = store;
    }

    @Override
    public Object apply(Object input) {
        SQLiteDatabase database = (SQLiteDatabase) input;
        return Integer.valueOf(database.delete("stored_event", "stored_at < ?", new String[]{String.valueOf(cutoff)}));
    }
}
