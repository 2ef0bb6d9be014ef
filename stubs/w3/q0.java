// Stands in for Play core's asset pack session (shrunk): c its state holder, whose d is the pack
// status (6: canceled).
package w3;

public final class q0 {
    public final State c;

    public static final class State {
        public int d;

        public State(int status) {
            this.d = status;
        }
    }

    public q0(int status) {
        this.c = new State(status);
    }
}
