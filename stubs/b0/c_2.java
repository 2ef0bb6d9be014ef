// Stands in for androidx core's ListViewAutoScrollHelper (shrunk to b0.c_2): scrolls the list q while
// a touch rests near its edge. a the scroller, c the target view, o animating, m needs reset, n needs
// cancel; f() is shouldAnimate. Each step is BackgroundTask kind 1.
package b0;

import android.widget.ListView;

public class c_2 {
    public final a_2 a = new a_2();
    public final ListView c;
    public final ListView q;
    public boolean m;
    public boolean n;
    public boolean o;

    public c_2(ListView target) {
        this.c = target;
        this.q = target;
    }

    public boolean f() {
        int direction = (int) Math.signum(a.d);
        return direction != 0 && q.canScrollList(direction);
    }
}
