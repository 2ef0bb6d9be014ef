package socket;

/**
 * socket.io's Ack: the callback an emitted event waits on, kept in SocketClient.acks; nothing in
 * the app answers one.
 */
public interface AckCallback {
}
