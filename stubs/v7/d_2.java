// Stands in for okhttp's RealWebSocket (shrunk): a checks the upgrade response, b the listener,
// c fails the socket, d takes the connection's streams, e reads text frames until the peer
// closes.
package v7;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ProtocolException;
import java.nio.charset.StandardCharsets;

import k7.i0_2;

public final class d_2 {
    public final j3.a_2 b;
    public String name;
    public n7.b_2 streams;
    public boolean failed;

    public d_2(j3.a_2 listener) {
        this.b = listener;
    }

    public final void a(i0_2 response) throws ProtocolException {
        if (response.a != 101) {
            throw new ProtocolException("Expected HTTP 101 response but was '" + response.a + "'");
        }
        String connection = response.f.get("Connection");
        if (!"Upgrade".equalsIgnoreCase(connection)) {
            throw new ProtocolException("Expected 'Connection' header value 'Upgrade' but was '" + connection + "'");
        }
        String upgrade = response.f.get("Upgrade");
        if (!"websocket".equalsIgnoreCase(upgrade)) {
            throw new ProtocolException("Expected 'Upgrade' header value 'websocket' but was '" + upgrade + "'");
        }
    }

    public final void c(Exception e) {
        if (failed) {
            return;
        }
        failed = true;
        b.onFailure(e);
    }

    public final void d(String name, n7.b_2 streams) {
        this.name = name;
        this.streams = streams;
    }

    // Server frames are unmasked; opcode 1 is text, 8 close. Other frames are skipped.
    public final void e() throws IOException {
        DataInputStream in = new DataInputStream(streams.source);
        while (!failed) {
            int first = in.readUnsignedByte();
            int second = in.readUnsignedByte();
            long length = second & 0x7f;
            if (length == 126) {
                length = in.readUnsignedShort();
            } else if (length == 127) {
                length = in.readLong();
            }
            byte[] payload = new byte[(int) length];
            in.readFully(payload);
            int opcode = first & 0x0f;
            if (opcode == 8) {
                return;
            }
            if (opcode == 1) {
                b.onMessage(new String(payload, StandardCharsets.UTF_8));
            }
        }
    }
}
