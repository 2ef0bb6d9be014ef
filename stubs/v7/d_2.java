// Stands in for okhttp's RealWebSocket (shrunk): a checks the upgrade response, b the listener,
// c fails the socket, d takes the connection's streams, e reads text frames until the peer
// closes. The app opens no web socket of its own, so nothing sets b.
package v7;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ProtocolException;
import java.nio.charset.StandardCharsets;

import k7.i0_2;

public final class d_2 {
    public j3.a_2 b;
    public String name;
    public n7.b_2 streams;
    public boolean failed;

    public final void a(i0_2 response) throws ProtocolException {
        // The server switches protocols (101) and names the connection and its new protocol.
        boolean upgraded = response.a == 101
                && "upgrade".equalsIgnoreCase(response.f.get("Connection"))
                && "websocket".equalsIgnoreCase(response.f.get("Upgrade"));
        if (!upgraded) {
            throw new ProtocolException("no web socket upgrade in the answer (status " + response.a + ")");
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
