// Stands in for engine.io's EngineIOException: why a connection attempt failed.
package y2;

public final class l_2 extends Exception {

    public l_2(String message, Throwable cause) {
        super(message, cause);
    }
}
