// Stands in for androidx core's AutoScrollHelper.ClampedScroller (shrunk to b0.a_2): e start time, f
// time of the last delta, g stop time (-1 while running), h value at stop, i ramp-down duration, d
// target vertical velocity; a(..) is getValueAt.
package b0;

public class a_2 {
    public int c = 500;
    public float d;
    public long e = Long.MIN_VALUE;
    public long f;
    public long g = -1;
    public float h;
    public int i;

    public float a(long currentTime) {
        if (currentTime < e) {
            return 0.0f;
        }
        if (g < 0 || currentTime < g) {
            return 0.5f * constrain((currentTime - e) / (float) c);
        }
        return (1.0f - h) + h * constrain((currentTime - g) / (float) i);
    }

    private static float constrain(float value) {
        return value < 0.0f ? 0.0f : Math.min(value, 1.0f);
    }
}
