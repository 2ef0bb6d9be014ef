// Stands in for Room's RoomDatabase under the name the app's DAO code gives it (database.
// RoomDatabase); it is the same database as j0.b0_2, whose open helper it uses, with the named
// transaction calls over the platform SQLite.
package database;

import sqlite.Statement;

public class RoomDatabase extends j0.b0_2 {

    public RoomDatabase(m0.SupportSQLiteOpenHelper openHelper) {
        super(openHelper);
    }

    public void assertNotSuspendingTransaction() {
        b();
    }

    public void beginTransaction() {
        h().X().R();
    }

    public void setTransactionSuccessful() {
        h().X().P();
    }

    public void endTransaction() {
        h().X().e();
    }

    public Statement compileStatement(String sql) {
        return new Statement(h().X().database.compileStatement(sql));
    }
}
