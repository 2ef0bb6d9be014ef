// Stands in for Room's InvalidationTracker (shrunk to j0.n_2): a the database, f pendingRefresh, h
// the statement that clears the invalidated flags, j the observers (l.g_2 of observer to j0.m_2), b()
// ensureInitialization, which creates the modification log on first use. The refresh itself is
// BackgroundTask kind 5.
package j0;

import java.util.concurrent.atomic.AtomicBoolean;

public class n_2 {
    public final b0_2 a;
    public final AtomicBoolean f = new AtomicBoolean(false);
    public volatile m0.i_2 h;
    public final l.g_2 j = new l.g_2();
    private volatile boolean initialized;

    public n_2(b0_2 database) {
        this.a = database;
    }

    public boolean b() {
        if (!initialized) {
            synchronized (this) {
                if (!initialized) {
                    m0.b_2 database = a.h().X();
                    database.execSQL("CREATE TEMP TABLE IF NOT EXISTS room_table_modification_log (table_id INTEGER NOT NULL PRIMARY KEY, invalidated INTEGER DEFAULT 0 NOT NULL)");
                    h = database.compileStatement("UPDATE room_table_modification_log SET invalidated = 0 WHERE invalidated <> 0");
                    initialized = true;
                }
            }
        }
        return true;
    }
}
