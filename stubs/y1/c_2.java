// Stands in for a shrunk progress callback: told each new progress value.
package y1;

public interface c_2 {
    void onProgressChanged(int progress);
}
