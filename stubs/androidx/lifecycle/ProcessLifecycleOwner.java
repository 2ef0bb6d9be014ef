// Stands in for androidx lifecycle's ProcessLifecycleOwner, fields as the app reads them: a started
// and b resumed activity counts, c pause sent, d stop sent, f the registry. The app's own delayed
// task (BackgroundTask kind 3) sends pause and stop; nothing here follows the activities.
package androidx.lifecycle;

public class ProcessLifecycleOwner {
    public int a;
    public int b;
    public boolean c = true;
    public boolean d = true;
    public final r_2 f = new r_2();
}
