// Stands in for androidx core's list auto-scroller (shrunk to b0.c_2), fields as BackgroundTask kind 1
// reads them: a the ramp, c the view that gets the cancel event, q the list it scrolls, o while it
// runs, m when the ramp has to start over, n when the touch is still to be cancelled. f() tells
// whether the list can still move the way the ramp points. The app makes none, so nothing sets the
// fields.
package b0;

import android.widget.ListView;

public class c_2 {
    public final a_2 a = new a_2();
    public ListView c;
    public ListView q;
    public boolean m;
    public boolean n;
    public boolean o;

    public boolean f() {
        int direction = (int) Math.signum(a.d);
        return direction != 0 && q.canScrollList(direction);
    }
}
