// Stands in for Room's RoomSQLiteQuery: an SQL statement with its bound arguments (1-based);
// acquire takes one sized for argumentCount, release drops its bindings.
package storage;

public final class SqlQuery {
    public final String sql;
    public Object[] args;

    public SqlQuery(String sql, int argumentCount) {
        this.sql = sql;
        this.args = new Object[argumentCount];
    }

    public static SqlQuery acquire(int argumentCount, String sql) {
        return new SqlQuery(sql, argumentCount);
    }

    public void bindNull(int index) {
        args[index - 1] = null;
    }

    public void bindString(int index, String value) {
        args[index - 1] = value;
    }

    public void release() {
        args = new Object[args.length];
    }
}
