// Stands in for Room's SharedSQLiteStatement (named query.QueryBase by the app): one compiled
// statement of sqlText() is reused while no other caller holds it.
package query;

import database.RoomDatabase;
import sqlite.Statement;

public abstract class QueryBase {
    private final RoomDatabase database;
    private Statement statement;
    private boolean inUse;

    public QueryBase(RoomDatabase database) {
        this.database = database;
    }

    public abstract String sqlText();

    public synchronized Statement acquire() {
        if (inUse) {
            return database.compileStatement(sqlText());
        }
        inUse = true;
        if (statement == null) {
            statement = database.compileStatement(sqlText());
        }
        return statement;
    }

    public synchronized void release(Statement released) {
        if (released == statement) {
            inUse = false;
        }
    }
}
