// Stands in for Play core's asset pack session (shrunk): c its state holder, whose d is the pack
// status (6: canceled). The app makes none of its own.
package w3;

public final class q0 {
    public final State c = new State();

    public static final class State {
        public int d;
    }
}
