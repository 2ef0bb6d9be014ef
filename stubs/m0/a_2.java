// Stands in for androidx sqlite's SimpleSQLiteQuery (shrunk to m0.a_2): a statement's text and the
// values bound to its '?' placeholders in order.
package m0;

public class a_2 {
    public final String sql;
    public final Object[] args;

    public a_2(String sql) {
        this(sql, null);
    }

    public a_2(String sql, Object[] args) {
        this.sql = sql;
        this.args = args;
    }

    public String[] selectionArgs() {
        if (args == null) {
            return null;
        }
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = args[i] != null ? String.valueOf(args[i]) : null;
        }
        return values;
    }
}
