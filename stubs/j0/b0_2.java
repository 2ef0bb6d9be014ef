// Stands in for Room's RoomDatabase (shrunk to j0.b0_2) over the platform SQLite: h is the lock
// that closing takes for writing, h() the open helper, n(..) runs a query, b()
// assertNotSuspendingTransaction.
package j0;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class b0_2 {
    public final ReentrantReadWriteLock h = new ReentrantReadWriteLock();
    private final m0.SupportSQLiteOpenHelper openHelper;

    public b0_2(m0.SupportSQLiteOpenHelper openHelper) {
        this.openHelper = openHelper;
    }

    public m0.SupportSQLiteOpenHelper h() {
        return openHelper;
    }

    public Cursor n(m0.a_2 query, CancellationSignal signal) {
        return openHelper.X().query(query, signal);
    }

    public void b() {
        // Room rejects a blocking call inside a suspending transaction; this store has no coroutines.
    }
}
