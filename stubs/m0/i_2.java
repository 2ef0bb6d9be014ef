// Stands in for androidx sqlite's SupportSQLiteStatement (shrunk to m0.i_2) over the platform
// SQLiteStatement: r() is executeUpdateDelete.
package m0;

import android.database.sqlite.SQLiteStatement;

public class i_2 {
    private final SQLiteStatement statement;

    public i_2(SQLiteStatement statement) {
        this.statement = statement;
    }

    public int r() {
        return statement.executeUpdateDelete();
    }
}
