// Stands in for Gson's JsonIOException.
package h5;

public final class q_2 extends RuntimeException {

    public q_2(String message) {
        super(message);
    }
}
