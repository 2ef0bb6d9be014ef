package socket;

/**
 * socket.io's Ack: called with the server's answer to an emitted event.
 */
public interface AckCallback {
    void call(Object... args);
}
