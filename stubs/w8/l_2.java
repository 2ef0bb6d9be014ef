// Stands in for m4m's command pair (shrunk): c the command, d the track it is for; f is the end of
// a file on track 0, g the request for data on track 0.
package w8;

import java.util.Objects;

public final class l_2 {
    public static final l_2 f = new l_2("EndOfFile", 0);
    public static final l_2 g = new l_2("NeedData", 0);

    public final String c;
    public final int d;

    public l_2(String command, int track) {
        this.c = command;
        this.d = track;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof l_2 && ((l_2) o).c.equals(c) && ((l_2) o).d == d;
    }

    @Override
    public int hashCode() {
        return Objects.hash(c, d);
    }
}
