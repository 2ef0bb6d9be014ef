// Stands in for androidx core's auto-scroll ramp (shrunk to b0.a_2), fields as BackgroundTask kind 1
// reads them: d the vertical speed aimed at, e when the scroll began, f when the last step ran, g
// when the touch left the edge (-1 while it rests there), h how far the ramp had got by then, i how
// long the ramp takes to run out after that.
package b0;

public class a_2 {
    public float d;
    public long e = Long.MIN_VALUE;
    public long f;
    public long g = -1;
    public float h;
    public int i;

    // The ramp at time now, from 0 to 1: it climbs to one half over the first 500 ms of a scroll;
    // once the touch has left the edge it runs on from 1 - h to 1 over i ms.
    public float a(long now) {
        if (now < e) {
            return 0.0f;
        }
        if (g < 0 || now < g) {
            return Math.min(1.0f, (now - e) / 500.0f) / 2;
        }
        float run = i > 0 ? Math.min(1.0f, (now - g) / (float) i) : 1.0f;
        return 1.0f - h + h * run;
    }
}
