// Stands in for androidx sqlite's SupportSQLiteOpenHelper over the platform SQLiteOpenHelper: X()
// is getWritableDatabase. A null name keeps the database in memory.
package m0;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SupportSQLiteOpenHelper extends SQLiteOpenHelper {
    private b_2 writable;

    public SupportSQLiteOpenHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The tables are created by the database's own schema calls, not here.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No schema versions before the first one, so nothing to migrate.
    }

    public synchronized b_2 X() {
        SQLiteDatabase database = getWritableDatabase();
        if (writable == null || writable.database != database) {
            writable = new b_2(database);
        }
        return writable;
    }
}
