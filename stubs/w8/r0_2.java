// Stands in for a shrunk scrolling view: d0 sets its scroll state (0 idle).
package w8;

public interface r0_2 {
    void d0(int scrollState);
}
