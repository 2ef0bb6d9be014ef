// Stands in for androidx sqlite's SupportSQLiteStatement (named sqlite.Statement by the app) over
// the platform SQLiteStatement.
package sqlite;

import android.database.sqlite.SQLiteStatement;

public class Statement {
    private final SQLiteStatement statement;

    public Statement(SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindNull(int index) {
        statement.bindNull(index);
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public int executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }
}
