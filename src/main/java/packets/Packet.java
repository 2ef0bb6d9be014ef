package packets;

/**
 * engine.io's Packet: one frame of the given type ("message", "ping", ...) carrying text or bytes.
 */
public final class Packet {
    public final String type;
    public final Object data;

    public Packet(String data, String type) {
        this.type = type;
        this.data = data;
    }

    public Packet(byte[] data, String type) {
        this.type = type;
        this.data = data;
    }
}
