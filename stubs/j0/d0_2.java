// Stands in for Room's RoomSQLiteQuery (shrunk): c0 makes a query with argCount placeholders, m
// binds a string, v binds null, d0 releases the bound values.
package j0;

import java.util.Arrays;

public final class d0_2 extends m0.a_2 {

    private d0_2(String sql, int argCount) {
        super(sql, new Object[argCount]);
    }

    public static d0_2 c0(int argCount, String sql) {
        return new d0_2(sql, argCount);
    }

    public final void m(int index, String value) {
        args[index - 1] = value;
    }

    public final void v(int index) {
        args[index - 1] = null;
    }

    public final void d0() {
        Arrays.fill(args, null);
    }
}
