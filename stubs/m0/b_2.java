// Stands in for androidx sqlite's SupportSQLiteDatabase (shrunk to m0.b_2) over the platform
// SQLiteDatabase: G() is inTransaction, R() beginTransactionNonExclusive, P()
// setTransactionSuccessful, e() endTransaction.
package m0;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.CancellationSignal;

public class b_2 {
    public final SQLiteDatabase database;

    public b_2(SQLiteDatabase database) {
        this.database = database;
    }

    public boolean G() {
        return database.inTransaction();
    }

    public void R() {
        database.beginTransactionNonExclusive();
    }

    public void P() {
        database.setTransactionSuccessful();
    }

    public void e() {
        database.endTransaction();
    }

    public Cursor query(a_2 query, CancellationSignal signal) {
        return database.rawQuery(query.sql, query.selectionArgs(), signal);
    }

    public i_2 compileStatement(String sql) {
        return new i_2(database.compileStatement(sql));
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }
}
