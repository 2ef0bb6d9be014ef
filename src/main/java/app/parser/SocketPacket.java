package app.parser;

/**
 * socket.io's Packet: an event (type 2) or another packet type with its JSON data; id is the ack
 * id, -1 when no answer is awaited.
 */
public final class SocketPacket {
    public final int type;
    public final Object data;
    public int id = -1;

    public SocketPacket(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    /**
     * socket.io's text encoding: the type digit, the ack id if any, then the data. An event with
     * ack id 5 and data ["chat",1] gives 25["chat",1].
     */
    public String encode() {
        StringBuilder builder = new StringBuilder();
        builder.append(type);
        if (id >= 0) {
            builder.append(id);
        }
        if (data != null) {
            builder.append(data);
        }
        return builder.toString();
    }
}
